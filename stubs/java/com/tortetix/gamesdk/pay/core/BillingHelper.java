/*
 * Stand-in for the game SDK's Google Play billing client (not Play billing): setup succeeds, nothing is paid. A
 * purchase flow ends unpaid (user canceled, no purchase), the inventory is empty, no product details are known, and
 * a consume finds nothing owned. Answers come on the main looper, as Play's do.
 */
package com.tortetix.gamesdk.pay.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    private static final String[] RESPONSE_DESC = {
            "0:OK", "1:User Canceled", "2:Unknown", "3:Billing Unavailable", "4:Item unavailable",
            "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"};

    public interface SetupListener {
        void onSetupFinished(PayResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(PayResult result, PurchaseInfo purchase);
    }

    public interface InventoryListener {
        void onInventoryFinished(PayResult result, PayInventory inventory);
    }

    public interface ConsumeListener {
        void onConsumeFinished(PurchaseInfo purchase, PayResult result);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mSetupDone;
    private boolean mDebug;

    /** The RSA key would check Play's purchase signatures; the stand-in has no purchase to check. */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void enableDebug(boolean enable) {
        mDebug = enable;
    }

    /** Setup (binding Play's billing service) finishes on the main looper, successfully. */
    public void setSetupListener(final SetupListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                listener.onSetupFinished(new PayResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean isDisconnected() {
        return !mSetupDone;
    }

    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   final PurchaseFinishedListener listener, String payload) {
        log("purchase flow for " + sku + " ends unpaid");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new PayResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "No payment made"), null);
            }
        });
    }

    /** No purchase screen is ever started, so no activity result is Play's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public List<SkuDetails> querySkuDetails(ArrayList<String> skus) {
        return new ArrayList<SkuDetails>();
    }

    public PayInventory queryInventory(boolean querySkuDetails, List<String> skus) throws PayException {
        return new PayInventory();
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, final InventoryListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryFinished(new PayResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                        new PayInventory());
            }
        });
    }

    public void consume(final PurchaseInfo purchase, final ConsumeListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new PayResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, null));
            }
        });
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        return code + ":Unknown";
    }

    private void log(String message) {
        if (mDebug) {
            Log.d("BillingHelper", "stand-in: " + message);
        }
    }
}
