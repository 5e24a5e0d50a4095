/*
 * Reports a completed order to the server off the main thread and hands the outcome back on the
 * main thread. deliver runs the acknowledgeDelivery request on the shared executor, reads
 * errorResult.errorCode from the JSON body, and posts either onSuccess or onFailure through a
 * main-looper Handler. Each outcome also uploads a gp_pay_delivery statistics event, "1" for
 * success and "0" for failure, but only when a callback is given, since the upload sits inside the
 * posted runnable.
 */
package com.tortetix.gamesdk.pay.operation;

import android.os.Handler;
import android.os.Looper;

import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.http.ApiClient;
import com.tortetix.gamesdk.http.ExecutorHelper;
import com.tortetix.gamesdk.pay.callback.Callback;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.http.response.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDelivery {

  public static void deliver(final String orderId, final String purchaseToken, final Callback callback) {
    // Bound to the main looper, so callbacks reach the UI thread whichever thread calls deliver.
    Handler handler = new Handler(Looper.getMainLooper());
    ExecutorHelper.INSTANCE.execute(new Runnable() {
      @Override
      public void run() {
        HttpResponse response = ApiClient.acknowledgeDelivery(orderId, purchaseToken);
        // A null response means no connection; a non-success HTTP status is reported with its own
        // code and message.
        if (response == null || !response.isSuccessful()) {
          if (callback != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                if (response != null) {
                  callback.onFailure(new Exception(response.getMessage()));
                  Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_delivery, "0", response.getCode(), response.getMessage());
                } else {
                  callback.onFailure(new Exception("can't connect to server"));
                  Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_delivery, "0", "can't connect to server");
                }
              }
            });
          }
          return;
        }
        String body = response.getBody();
        JSONObject jsonObject = null;
        try {
          jsonObject = new JSONObject(body);
          // getJSONObject throws when errorResult is absent, so that case lands in the
          // JSONException branch below.
          JSONObject errorResultObj = jsonObject.getJSONObject("errorResult");
          String errorCode = errorResultObj.optString("errorCode");
          final String errorMsg = errorResultObj.optString("errorMsg");
          switch (errorCode) {
            case "SUCCESS": {
              if (callback != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    callback.onSuccess();
                    Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_delivery, "1");
                  }
                });
              }
              break;
            }
            // Any errorCode except SUCCESS, including an empty one, is a failure carrying
            // errorMsg, with code -1 in the statistics event.
            case "FAIL":
            case "INVALID_PARAM":
            default: {
              if (callback != null) {
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    callback.onFailure(new Exception(errorMsg));
                    Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_delivery, "0", -1, errorMsg);
                  }
                });
              }
              break;
            }
          }
        } catch (final JSONException e) {
          if (callback != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                callback.onFailure(e);
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_delivery, "0", -1, e.getMessage());
              }
            });
          }
        }
      }
    });
  }

}
