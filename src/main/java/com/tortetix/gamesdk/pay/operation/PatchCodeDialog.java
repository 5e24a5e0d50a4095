/*
 * Shows a promo-code entry dialog and redeems the typed code with the server. The button checks
 * the code's format locally, shows a shared loading dialog, then calls redeemPatchCode, whose HTTP
 * callback posts the outcome to the main thread; the dialog's own listener forwards it to the
 * caller's listener, shows a toast and closes both dialogs. On success redeemPatchCode also starts
 * an order delivery report, and every outcome uploads a gp_pay_patcher statistics event.
 */
package com.tortetix.gamesdk.pay.operation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.dialog.LoadingDialog;
import com.tortetix.gamesdk.http.ApiClient;
import com.tortetix.gamesdk.pay.callback.PatchCodeListener;
import com.tortetix.gamesdk.resource.ResourceHelper;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.response.HttpResponse;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换码使用界面
 */
public class PatchCodeDialog {
  /**
   * Single loading dialog shared across calls; showLoadingDialog rebuilds it when it has no owner
   * activity or that activity is finishing.
   */
  private static LoadingDialog loadingDialog;

  /**
   * 弹出兑换码输入框
   * @param activity 上下文环境
   * @param userInfo 用户信息
   * @param listener 兑换码使用回调接口
   */
  public static void showPatchCodeDialog(final Activity activity, final String userInfo, final PatchCodeListener listener) {
    final View dialogView = LayoutInflater.from(activity).inflate(ResourceHelper.getInstance(activity.getApplication()).getLayoutId("gogame_patcher_dialog"), null);
    final Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(dialogView);
    final EditText editText = dialogView.findViewById(getResourceId(activity, "patchCode"));
    dialogView.findViewById(getResourceId(activity, "patcher")).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final String patchCode = editText.getText().toString();
        // A bad format is rejected with a toast before any request, leaving the dialog open for
        // another try.
        if (!isValidPatchCode(patchCode)) {
          Toast.makeText(activity, "please input right promo code", Toast.LENGTH_SHORT).show();
          return;
        }
        showLoadingDialog(activity);
        redeemPatchCode(userInfo, patchCode, new PatchCodeListener() {
          @Override
          public void onSuccess(String codeType, OrderInfo orderInfo) {
            listener.onSuccess(codeType, orderInfo);
            Toast.makeText(activity, "You have successfully redeemed your code.", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            loadingDialog.dismiss();
          }

          @Override
          public void onFailure(String errorCode, Exception e) {
            listener.onFailure(errorCode, e);
            // SERVER_ERROR comes from a failed request; JSON_EXCEPTION and other unlisted server
            // codes fall to the generic invalid-code toast.
            if ("SERVER_ERROR".equals(errorCode)) {
              Toast.makeText(activity, "Connetction timed out.", Toast.LENGTH_SHORT).show();
            } else if ("PATCH_CODE_HAS_CONSUMED".equals(errorCode)
                || "LIMIT_REACH".equals(errorCode)) {
              Toast.makeText(activity, "The promo code has been used.", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(activity, "Invalid promo code.", Toast.LENGTH_SHORT).show();
            }
            // Any failure closes the entry dialog too, so a retry needs a new showPatchCodeDialog
            // call.
            dialog.dismiss();
            loadingDialog.dismiss();
          }
        });
      }
    });
    // Outside touches leave the dialog open.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private static void showLoadingDialog(Activity activity) {
    if (loadingDialog == null || loadingDialog.getOwnerActivity() == null || loadingDialog.getOwnerActivity().isFinishing()) {
      loadingDialog =  new LoadingDialog(activity, ResourceHelper.getInstance(activity.getApplication()).getStyleId("PayLoadingDialog"));
    }
    loadingDialog.show();
    loadingDialog.setMessageVisible(false);
    loadingDialog.clearBackground();
  }

  private static int getResourceId(Context context, String name) {
    return ResourceHelper.getInstance(context).getId(name);
  }

  private static boolean isValidPatchCode(String code) {
    // Two characters each P or C, an underscore, then 10 to 50 letters or digits: PC_abc1234567
    // passes, while PX_abc1234567 and PC_abc123 fail.
    String reg = "^([PC]{2})_([0-9a-zA-Z]{10,50})$";
    return Pattern.matches(reg, code);
  }

  /**
   * 向服务器兑换兑换码
   * @param userInfo 用户信息 标识
   * @param code 兑换码
   * @param listener 兑换码使用回调接口
   */
  public static void redeemPatchCode(final String userInfo, final String code, final PatchCodeListener listener) {
    // Main-looper handler so the listener always runs on the UI thread, whichever thread ApiClient
    // uses for its callback.
    final Handler handler = new Handler(Looper.getMainLooper());
    ApiClient.consumeCode(userInfo, code, new HttpCallback() {
      @Override
      public void onResponse(HttpResponse response) {
        try {
          String body = response.getBody();
          JSONObject json = new JSONObject(body);
          // A missing errorResult throws JSONException and is reported as JSON_EXCEPTION.
          JSONObject errorResult = json.getJSONObject("errorResult");
          String errorCode = errorResult.optString("errorCode");
            final String errorMsg = errorResult.optString("errorMsg");
          // Only the errorCode SUCCESS counts; everything else, including a missing code, goes to
          // onFailure with the server's errorCode and errorMsg.
          if ("SUCCESS".equals(errorCode)) {
            JSONObject data = json.optJSONObject("data");
            String productId = data.optString("productId");
            final String codeType = data.optString("codeType");
            if (listener != null) {
              // OrderInfo is built from userInfo and the returned productId, with two empty
              // strings and a true flag.
              final OrderInfo orderInfo = new OrderInfo(userInfo, productId, "", "", true);
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onSuccess(codeType, orderInfo);
                }
              });
              // Delivery is reported with userInfo as the order id and the code as the purchase
              // token, without a callback, and only when a listener was given.
              OrderDelivery.deliver(userInfo, code, null);
            }
            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_patcher, "1");
          } else {
            if (listener != null) {
              handler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onFailure(errorCode, new Exception(errorMsg));
                }
              });
            }
            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_patcher, "0", errorMsg);
          }
        } catch (final JSONException e) {
          Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_patcher, "0", e.toString());
          if (listener != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                listener.onFailure("JSON_EXCEPTION", e);
              }
            });
          }
        }
      }

      @Override
      public void onFailure(final Exception e) {
        // A transport failure reaches the listener as SERVER_ERROR, which the dialog shows as a
        // timeout toast.
        if (listener != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              listener.onFailure("SERVER_ERROR", e);
            }
          });
        }
        Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_patcher, "0", e.toString());
      }
    });
  }

}
