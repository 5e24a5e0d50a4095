/*
 * Asks the server to verify a purchase and turns its JSON answer into one callback call.
 * verifyPurchase waits for the request, then routes the SUCCESS code to handleVerifyResponse and
 * any other code to handleVerifyFailure; handleVerifyResponse accepts only when both data flags
 * are true and otherwise falls into handleVerifyFailure as well. Every outcome with a response
 * uploads a gp_pay_check statistics event, and the callback runs on the calling thread.
 */
package com.tortetix.gamesdk.pay.operation;

import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.http.ApiClient;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.http.response.HttpResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付验证接口
 */
public class PurchaseVerifier {

    public interface VerifyCallback {
        void onVerifySuccess(OrderInfo orderInfo);

        void onVerifyFailure(OrderInfo orderInfo, String errorCode, String errorMsg);
    }


    /**
     * Waits for the response and invokes the callback on the calling thread, with no handler
     * involved. The verification id sent is model.getOrderId().
     */
    public static void verifyPurchase(String productId, String gameUid, String gameServerUid, String countryCode,
                                      String currencyCode, String orderId, OrderInfo model, VerifyCallback callback)
            throws IOException {
        // The response is returned directly, so the request runs on the calling thread.
        HttpResponse response = ApiClient.verifyPurchase(productId, gameUid, gameServerUid, countryCode,
                currencyCode, orderId, model.getOrderId());
        if (response != null) {
            String body = null;
            try {
                body = response.getBody();
                JSONObject json = new JSONObject(body);
                JSONObject errorResult = json.optJSONObject("errorResult");
                String errorCode = errorResult.optString("errorCode");
                String errorMsg = errorResult.optString("errorMsg");
                // default sits above FAIL and INVALID_PARAM but shares their body, so every
                // non-SUCCESS code, empty included, reaches handleVerifyFailure.
                switch (errorCode) {
                    case "SUCCESS":
                        handleVerifyResponse(callback, response, json, errorCode, errorMsg, productId, model);
                        break;
                    default:
                    case "FAIL":
                    case "INVALID_PARAM":
                        handleVerifyFailure(callback, response, errorCode, errorMsg, productId, model);
                        break;
                }
            } catch (JSONException e) {
            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_check, "0", e.toString());
            e.printStackTrace();
                if (callback != null) {
                    callback.onVerifyFailure(model, "JSON_EXCEPTION", e.getMessage());
                }
            }
        } else {
            // A null response is reported as NET_ERROR with no statistics event.
            if (callback != null) {
                callback.onVerifyFailure(model, "NET_ERROR", "net error");
            }
        }
    }

  private static void handleVerifyResponse(VerifyCallback callback, HttpResponse response, JSONObject json, String errorCode, String errorMsg, String productId, OrderInfo model) {
    JSONObject data = json.optJSONObject("data");
    boolean verifySuccess = data.optBoolean("verifySuccess");
    // Both verifySuccess and paySuccess must be true, and a missing flag reads as false. A
    // rejection here still passes errorCode SUCCESS to onVerifyFailure, so callbacks cannot treat
    // the code alone as the verdict.
    if (verifySuccess) {
      boolean paySuccess = data.optBoolean("paySuccess");
      if (paySuccess) {
        Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_check, "1");
        if (callback != null) {
          // The model is marked verified just before onVerifySuccess and only when a callback
          // exists.
          model.setVerified(true);
          callback.onVerifySuccess(model);
        }
      } else {
        handleVerifyFailure(callback, response, errorCode, errorMsg, productId, model);
      }
    } else {
      handleVerifyFailure(callback, response, errorCode, errorMsg, productId, model);
    }
  }

  private static void handleVerifyFailure(VerifyCallback callback, HttpResponse response, String errorCode, String errorMsg, String productId, OrderInfo model) {
    // The event records the HTTP status code and product id rather than the server's errorMsg.
    Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_check, "0", response.getCode(), productId);
    if (callback != null) {
      callback.onVerifyFailure(model, errorCode, errorMsg);
    }
  }
}
