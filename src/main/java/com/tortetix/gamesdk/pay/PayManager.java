/*
 * Runs an in-app purchase through a server preorder, the Play billing flow, server verification
 * and consumption, using static state that every call shares. init must run before requestPreorder
 * and handleActivityResult, since they use the helper and context it stores. requestPreorder
 * either resumes a product whose order is still saved in preferences or calls pay, which gets a
 * verification id on a worker thread and then starts billing. A successful purchase goes to
 * verifyPurchase and then consumePurchase, which report to the listener on the main thread, while
 * a failed verification offers a retry dialog. The saved order for a product is removed after a
 * successful consume, after a billing failure other than code 7, or after a recovery that finds no
 * owned purchase, so an interrupted purchase is resumed the next time that product is requested.
 */
package com.tortetix.gamesdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.gamesdk.GameLog;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.dialog.LoadingDialog;
import com.tortetix.gamesdk.http.ApiClient;
import com.tortetix.gamesdk.http.ExecutorHelper;
import com.tortetix.gamesdk.pay.callback.PurchaseListener;
import com.tortetix.gamesdk.pay.core.BillingHelper;
import com.tortetix.gamesdk.pay.core.PayException;
import com.tortetix.gamesdk.pay.core.PayInventory;
import com.tortetix.gamesdk.pay.core.PayResult;
import com.tortetix.gamesdk.pay.core.PurchaseInfo;
import com.tortetix.gamesdk.pay.core.SkuDetails;
import com.tortetix.gamesdk.pay.operation.PurchaseVerifier;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.gamesdk.statistics.StatisticsHelper;
import com.tortetix.gamesdk.util.PreferencesHelper;
import com.tortetix.gamesdk.resource.ResourceHelper;
import com.tortetix.http.response.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    /**
     * Activity for the current purchase, set by requestPreorder and recoverIncompletePurchase. It
     * owns the loading and retry dialogs and is set to null once consumption finishes.
     */
    private static Activity activity;
    /**
     * Captured in init and used for preferences, resources and statistics uploads.
     */
    private static Context context;
    private static BillingHelper billingHelper;
    /**
     * Retry dialog shown after a verification failure, kept so its own buttons and a later call
     * can dismiss it.
     */
    private static AlertDialog verifyDialog;
    private static LoadingDialog loadingDialog;
    /**
     * Read at the moment each result arrives rather than captured per request, so a newer
     * request's listener also receives results still pending from an older attempt.
     */
    private static PurchaseListener payCallback;
    /**
     * Timestamps around the billing flow; their difference is uploaded as the purchase duration.
     */
    private static long purchaseStartTime;
    private static long purchaseEndTime;

    /**
     * True only after billing setup reported success with a code other than 3. It is checked
     * before a purchase starts and before activity results are handled.
     */
    private static boolean serviceReady = false;
    /**
     * Posts listener calls and dialog work to the main thread from worker threads and billing
     * callbacks.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 判断是否正在购买中
     */
    private static boolean payInProgress = false;


    /**
     * Creates the billing helper for the given identifier and listens for its setup result.
     * serviceReady stays false until that listener runs, so requests made before then fail with
     * code 5000.
     */
    public static void init(Context context, String outerIdentifier) {
        PayManager.context = context;

        billingHelper = new BillingHelper(context, outerIdentifier);
        billingHelper.enableDebug(true);
        billingHelper.setSetupListener(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(PayResult result) {
                // Code 3 counts as not ready regardless of the result's success flag; any other
                // code uses that flag as is.
                if (result.getCode() == 3) {
                    serviceReady = false;
                } else {
                    serviceReady = result.isSuccess();
                }

            }
        });
    }

    public static void requestPreorder(final Activity activity, final int requestCode, final OrderInfo order, final PurchaseListener listener) {


        // Fails fast with code 5000 through the listener when setup did not succeed or the helper
        // is disconnected, before any static state is changed.
        if (!serviceReady || billingHelper.isDisconnected()) {

            Protocol104T574.upload(context, Protocol104T574.Type.gp_pay_state, "0", "Can not connect to Google play");
            if (listener != null) {
                listener.onPayFailure(order, new PayResult(5000, "Can not connect to Google play"));
            }
            return;
        }
        // Stored statically so the later asynchronous steps can reach this activity and listener.
        PayManager.activity = activity;
        PayManager.payCallback = listener;

        //判断是否有未验证订单
        String data = PreferencesHelper.getInstance(context).getString("incomplete_info_" + order.getProductId(), "");
        // A saved record means an earlier purchase of this product did not finish. Its order id is
        // copied onto the new order (a saved id V1 makes this order V1), and the owned purchase is
        // looked up instead of starting a new one.
        if (!TextUtils.isEmpty(data)) {
            final OrderInfo info = OrderInfo.fromString(data);
            order.setOrderId(info.getOrderId());
            recoverIncompletePurchase(activity, order, payCallback);
        } else {
            pay(activity, requestCode, order);
        }
    }

    /**
     * Shows the loading dialog, then on a worker thread asks the server to preorder the product.
     * On SUCCESS it saves the order and launches billing; every other outcome ends in onPayFailure
     * on the main thread.
     */
    public static void pay(final Activity activity, final int requestCode, final OrderInfo order) {

        // This local handler shadows the field; both post to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // false hides the message line, so the dialog shows without text.
                showProgress(false, "");
            }
        });
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {

                // Blocking network call, which is why this step runs on the executor.
                final HttpResponse httpResponse = ApiClient.preorderPurchase(order.getOpenId(),
                        activity.getPackageName(),
                        order.getProductId());
                // A null response means no connection, and a non-successful one carries its own
                // code; both go to the else branch below.
                if (httpResponse != null && httpResponse.isSuccessful()) {

                    final String response = httpResponse.getBody();
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        // getJSONObject throws when errorResult is missing, which lands in the
                        // JSONException branch with code 5003.
                        JSONObject errorResult = json.getJSONObject("errorResult");
                        String errorCode = errorResult.optString("errorCode");
                        String errorMsg = errorResult.optString("errorMsg");
                        // Only SUCCESS continues. FAIL, INVALID_PARAM and any unknown code share
                        // the failure path, with code 5004 and the server message.
                        switch (errorCode) {
                            case "SUCCESS":
                                JSONObject data = json.getJSONObject("data");
                                // The server's verification id becomes the order id used by
                                // verification and by any later recovery.
                                String verificationId = data.getString("verificationId");
                                order.setOrderId(verificationId);
                                if (payCallback != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            payCallback.onPreorderSuccess(order);
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                    // The preorder statistic is uploaded only when a listener is
                                    // set, and the same holds in the failure branches.
                                    Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_preorder, "1");

                                }
                                // Saved before billing starts, so an interruption during the Play
                                // flow leaves a record that requestPreorder can resume.
                                String os = OrderInfo.serialize(order);
                                PreferencesHelper.getInstance(context).putString("incomplete_info_" + order.getProductId(), os);
                                // Runs on this worker thread right away, while the success
                                // callback is still queued for the main thread.
                                launchPurchase(activity, requestCode, order);
                                break;
                            case "FAIL":
                            case "INVALID_PARAM":
                            default:
                                payInProgress = false;
                                if (payCallback != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            payCallback.onPayFailure(order, new PayResult(5004, errorMsg));

                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });
                                    Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_preorder, "0", 5004, errorMsg);
                                }
                                break;
                        }
                    } catch (final JSONException e) {
                        // Malformed or incomplete JSON ends the attempt with code 5003 and the
                        // parser message.
                        payInProgress = false;
                        if (payCallback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    payCallback.onPayFailure(order, new PayResult(5003, e.getMessage()));

                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_preorder, "0", 5003, e.getMessage());
                        }
                    }

                } else {
                    //通知app方服务异常
                    payInProgress = false;
                    if (payCallback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An HTTP error passes the response's own code and message; no
                                // response at all becomes code 5002.
                                if (httpResponse != null) {
                                    payCallback.onPayFailure(order, new PayResult(httpResponse.getCode(), httpResponse.getMessage()));
                                    Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_preorder, "0", httpResponse.getCode(), httpResponse.getMessage());

                                } else {
                                    payCallback.onPayFailure(order, new PayResult(5002, "can't connect to server"));
                                    Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_preorder, "0", "can't connect to server");

                                }
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                    // Cleared so the next showProgress builds a fresh dialog.
                                    loadingDialog=null;
                                }
                            }
                        });
                    }

                }
            }
        });

    }

    /**
     * Starts the billing flow for the product as an inapp item, passing the order's payload as the
     * last argument. The result arrives in the listener, where success leads to verification.
     */
    private static void launchPurchase(final Activity activity, final int requestCode, final OrderInfo order) {
        // Start of the interval uploaded as interface_time on success.
        purchaseStartTime = System.currentTimeMillis();
        final String productId = order.getProductId();
        final String outerTradeNo = order.getPayload();

        billingHelper.launchPurchaseFlow(activity, productId, "inapp", requestCode, new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(PayResult result, PurchaseInfo purchase) {
                GameLog.logDebug("onIabPurchaseFinished:" + result.isSuccess());
                if (result.isFailure()) {
                    payInProgress = false;
                    // Code 7 keeps the saved record and sends the order to the recovery path,
                    // which looks up an owned purchase for the product and verifies it.
                    if (result.getCode() == 7) {
                        recoverIncompletePurchase(activity, order, payCallback);

                    } else {
                        // Any other failure drops the saved record, so the next request for this
                        // product starts a fresh preorder.
                        PreferencesHelper.getInstance(context).remove("incomplete_info_" + order.getProductId());
                        if (payCallback != null) {
                            GameLog.logDebugWithTag("PayService", result.getMessage());
                            payCallback.onPayFailure(order, result);
                        }

                    }
                } else {
                    purchaseEndTime = System.currentTimeMillis();
                    GameLog.logDebug("buy consume time:" + (purchaseEndTime - purchaseStartTime));
                    // For example, a start of 1000 ms and an end of 4500 ms uploads the string
                    // 3500 under type 4.
                    Protocol104T574.upload(context, Protocol104T574.Type.interface_time, "4", "" + (purchaseEndTime - purchaseStartTime));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // true shows the message line, with the localized progress text, while
                            // verification runs.
                            showProgress(true, ResourceHelper.getInstance(context).getString("gomo_progress_dialog_message"));
                        }
                    });

                    verifyPurchase(purchase, order);
                }


            }
        }, outerTradeNo);
    }

    /**
     * Runs a blocking inventory query with details for one SKU. It returns the price only when
     * that SKU is owned and has details, and an empty string otherwise, including on PayException.
     * It is called from the worker thread in verifyPurchase.
     */
    private static String getPrice(final String sku) {

        String price = "";
        List<String> hm = new ArrayList<>();
        hm.add(sku);
        PayInventory inventory = null;
        try {
            inventory = billingHelper.queryInventory(true, hm);
            if (inventory != null && inventory.hasPurchase(sku) && inventory.getSkuDetails(sku) != null) {
                price = inventory.getSkuDetails(sku).getPrice();
            }
        } catch (PayException e) {
            e.printStackTrace();
        }
        return price;
    }

    /**
     * Consumes the purchase, then on the main thread closes the loading dialog and reports to the
     * listener. needverify is true when the server confirmed the order and false when it answered
     * AMBIGUOUS_VERIFICATION_ORDER.
     */
    private static void consumePurchase(final PurchaseInfo purchase, final OrderInfo order, final boolean needverify) {
        billingHelper.consume(purchase, new BillingHelper.ConsumeListener() {
            @Override
            public void onConsumeFinished(final PurchaseInfo purchase, final PayResult result) {
                payInProgress = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog=null;


                        }
                        // After this, showProgress and the retry dialog need an activity from a
                        // new request.
                        activity=null;
                        // A failed consume reports -4 and leaves the saved record, so the next
                        // request for the product retries through recovery.
                        if (result.isFailure()) {
                            if (payCallback != null) {
                                payCallback.onPayFailure(order, new PayResult(-4, "consume fail"));
                            }

                        } else {
                            if (payCallback != null) {
                                if (needverify) {
                                    payCallback.onPaySuccess(order);
                                } else {
                                    // Consumption succeeded, but an ambiguous verification is
                                    // still reported as failure -5.
                                    payCallback.onPayFailure(order, new PayResult(-5, "AMBIGUOUS_VERIFICATION_ORDER"));

                                }
                                //log购买成功
                                StatisticsHelper.uploadOperation(context, order.getProductId(), "j005", "1", purchase.getOrderId(), "");

                            }
                            // A successful consume is the only outcome here that removes the
                            // record.
                            PreferencesHelper.getInstance(context).remove("incomplete_info_" + order.getProductId());
                        }
                    }
                });
            }
        });
    }

    /**
     * On a worker thread, looks up the price and sends the purchase's order id, token and price
     * with the order to PurchaseVerifier. Success and AMBIGUOUS_VERIFICATION_ORDER both continue
     * to consumption; other failures open the retry dialog.
     */
    private static void verifyPurchase(final PurchaseInfo purchase, final OrderInfo order) {

        final String packgeName = purchase.getPackageName();
        final String productId = purchase.getProductId();
        final String purchaseToken = purchase.getPurchaseToken();
        ExecutorHelper.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Empty when the query fails or the SKU is not listed as owned; the verifier
                    // receives it as is.
                    String amount = getPrice(productId);
                    String openId = order.getOpenId();
                    String orderId = purchase.getOrderId();
                    // Purchases with an empty order id are sent with the fixed text default order.
                    if (TextUtils.isEmpty(orderId)) {
                        orderId = "default order";
                    }
                    PurchaseVerifier.verifyPurchase(orderId, openId, packgeName, productId, purchaseToken, amount, order, new PurchaseVerifier.VerifyCallback() {
                        @Override
                        public void onVerifySuccess(OrderInfo mOrder) {
                            GameLog.logDebug("pay verify success orderId = " + mOrder.getOrderId());

                            payInProgress = false;
                            // The verified order, which may differ from the one passed in,
                            // replaces the saved record before consumption, so a consume that
                            // fails can be recovered with it.
                            String os = OrderInfo.serialize(mOrder);
                            PreferencesHelper.getInstance(context).putString("incomplete_info_" + mOrder.getProductId(), os);
                            consumePurchase(purchase, mOrder, true);
                        }

                        @Override
                        public void onVerifyFailure(final OrderInfo mOrder, String result, String msg) {
                            payInProgress = false;
                            GameLog.logDebug("pay verify failure errorCode = " + result);
                            // This answer still consumes the purchase, but failure -5 is reported
                            // afterwards.
                            if ("AMBIGUOUS_VERIFICATION_ORDER".equals(result)) {
                                consumePurchase(purchase, mOrder, false);

                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameLog.logDebug("pay verify fail");
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                            loadingDialog=null;

                                        }
                                        showVerifyFailDialog(purchase, mOrder);
                                    }
                                });
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any exception is uploaded as a failed check. Only an exception whose message
                    // is exactly timeout offers the retry dialog; other errors close the loading
                    // dialog without a listener call.
                    Protocol104T574.upload(context, Protocol104T574.Type.gp_pay_check, "0", e.toString());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog=null;
                    }
                    if ("timeout".equals(e.getMessage())) {
                        showVerifyFailDialog(purchase, order);
                    }

                }
            }
        });
    }

    /**
     * Shows a non-cancelable dialog offering to retry verification or give up. When the stored
     * activity is gone or finishing, it only dismisses a previous dialog, and the listener gets no
     * call.
     */
    private static void showVerifyFailDialog(final PurchaseInfo purchase, final OrderInfo order) {
        if (activity != null && !activity.isFinishing()) {
            ResourceHelper resourceHelper = ResourceHelper.getInstance(GameSdk.appContext);
            verifyDialog = new AlertDialog.Builder(activity).setTitle(resourceHelper.getString("gomo_dialog_title"))
                    .setMessage(resourceHelper.getString("gomo_dialog_message"))
                    .setPositiveButton(resourceHelper.getString("gomo_dialog_positive_button_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verifyDialog.dismiss();
                            // Retry reuses the same purchase and order, so a second failure brings
                            // this dialog back.
                            verifyPurchase(purchase, order);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showProgress(true, ResourceHelper.getInstance(context).getString("gomo_progress_dialog_message"));
                                }
                            });
                        }
                    }).setNegativeButton(resourceHelper.getString("gomo_dialog_negative_button_text"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (payCallback != null) {
                                // Giving up reports 5001 but keeps the saved record, so the next
                                // request for this product goes through recovery and verifies
                                // again.
                                payCallback.onPayFailure(order, new PayResult(5001, "Pay order verify fail"));
                            }
                            verifyDialog.dismiss();

                            Protocol104T574.upload(context, Protocol104T574.Type.gp_pay_check, "0", 5001, "Pay order verify fail");

                        }
                    }).setCancelable(false).create();
            // Together with setCancelable(false), this means only the two buttons close the
            // dialog.
            verifyDialog.setCanceledOnTouchOutside(false);
            verifyDialog.show();
        } else {
            if (verifyDialog != null && verifyDialog.isShowing()) {
                verifyDialog.dismiss();
                verifyDialog=null;
            }
        }
    }


    /**
     * Reuses the loading dialog while its owner activity is alive, and otherwise builds a new one
     * on the stored activity; isOuter toggles the message line. Every caller posts this to the
     * main thread because it touches views.
     */
    private static void showProgress(final boolean isOuter, String message) {

        if (loadingDialog == null || loadingDialog.getOwnerActivity() == null || loadingDialog.getOwnerActivity().isFinishing()) {
            loadingDialog = new LoadingDialog(activity, ResourceHelper.getInstance(GameSdk.appContext).getStyleId("PayLoadingDialog"));
        }
        loadingDialog.show();

        loadingDialog.setMessageVisible(isOuter);
        loadingDialog.showMessage(message);
    }

    /**
     * Hands an activity result to the billing helper and returns its answer. When billing is not
     * ready, it throws PayException 5000 instead.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws PayException {
        if (!serviceReady || billingHelper.isDisconnected()) {
            Protocol104T574.upload(context, Protocol104T574.Type.gp_pay_state, "0", "Can not connect to Google play");
            throw new PayException(5000, "Can not connect to Google play");
        }
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wraps one SKU in a list and returns the first details found, or null when the query returns
     * nothing or fails.
     */
    public static SkuDetails queryPurchase(String sku) {
        ArrayList<String> mSkuList = new ArrayList<>();
        mSkuList.add(sku);
        List<SkuDetails> list = queryPurchases(mSkuList);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns null when init has not run or the query throws, since exceptions are swallowed here.
     */
    public static List<SkuDetails> queryPurchases(ArrayList<String> mSkuList) {
        List<SkuDetails> list = null;
        try {
            if (billingHelper != null)
                list = billingHelper.querySkuDetails(mSkuList);
        } catch (Exception e) {
        }
        return list;
    }


    /**
     * Resumes a purchase: shows the incomplete-purchase message, queries owned purchases with
     * details for the product asynchronously, and verifies the owned purchase if one exists.
     */
    public static void recoverIncompletePurchase(final Activity activity, final OrderInfo order, final PurchaseListener listener) {

        PayManager.payCallback = listener;
        PayManager.activity = activity;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgress(true, ResourceHelper.getInstance(context).getString("gomo_progress_dialog_incomplete_message"));


            }
        });

        final String productId = order.getProductId();
        List<String> hs = new ArrayList<>();
        hs.add(productId);
        billingHelper.queryInventoryAsync(true, hs, new BillingHelper.InventoryListener() {
            @Override
            public void onInventoryFinished(final PayResult result, PayInventory inventory) {
                // A failed query reports its own result and keeps the saved record.
                if (result.isFailure()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (payCallback != null) {
                                payCallback.onPayFailure(order, result);
                            }

                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    PurchaseInfo purchaseInfo = inventory.getPurchaseInfo(order.getProductId());
                    if (purchaseInfo != null) {
                        // Verification leads to consumption, which removes the record on success.
                        verifyPurchase(purchaseInfo, order);
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();

                                }
                                if (payCallback != null) {
                                    // With no owned purchase, the listener gets onPayFailure
                                    // carrying the query's result.
                                    payCallback.onPayFailure(order, result);
                                }
                            }
                        });
                        // With nothing to resume, the record is dropped and the next request
                        // starts a fresh preorder. This runs on the billing callback thread, not
                        // inside the posted task.
                        PreferencesHelper.getInstance(context).remove("incomplete_info_" + order.getProductId());
                    }
                }
            }
        });


    }

}
