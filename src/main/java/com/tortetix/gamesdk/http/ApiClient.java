/*
 * Static client for the SDK's account, payment, feedback and statistics endpoints, built on the
 * com.tortetix.http request builder. The static block picks the service and billing hosts once,
 * when the class is first used, and registers them with DnsManager. Each call starts from
 * newGetRequest or newPostRequest, which add the client id, timestamp and secret header, and then
 * adds its own path, parameters and JSON body. Most blocking methods run execute on the calling
 * thread, return null on I/O errors or when isResponseValid rejects the response, and upload
 * timing or error events through Protocol104T574; consumeCode, submitFeedback and reportStatistics
 * instead enqueue an HttpTask on HttpDispatcher and answer through a callback.
 */
package com.tortetix.gamesdk.http;

import android.text.TextUtils;

import com.tortetix.gamesdk.FeedbackCallback;
import com.tortetix.gamesdk.GameLog;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.account.openid.OpenIdHelper;
import com.tortetix.gamesdk.common.device.DeviceInfo;
import com.tortetix.gamesdk.common.exception.ExceptionHelper;
import com.tortetix.gamesdk.common.exception.TokenException;
import com.tortetix.gamesdk.statistics.Protocol104T574;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpDispatcher;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.dns.DnsManager;
import com.tortetix.http.request.HttpRequest;
import com.tortetix.http.response.HttpResponse;
import com.tortetix.http.task.HttpTask;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * These three are set only in the static block below, so the host choice made when the class
     * first loads holds for the life of the process.
     */
    private static String baseUrl = "";
    private static String host = "";
    private static String payBaseUrl = "";

    static {
        // GameSdk.isInitialized is read once, at class load: true selects the first host pair and
        // false the second, and both register their service and billing hosts with DnsManager in
        // the same way.
        if (GameSdk.isInitialized()) {
            host = "service-test.example";
            DnsManager.init(true, host, "billing-test.example");
            baseUrl = "https://" + host;
            payBaseUrl = "https://billing-test.example";
        }else{
            host = "service.example";
            DnsManager.init(true, host, "billing.example");
            baseUrl = "https://" + host;
            payBaseUrl = "https://billing.example";
        }

    }


    /**
     * GET base shared by authorize, fetchOpenId and authorizeFacebook; it also adds the device
     * description as a query parameter. The timestamp is read when the builder is created, not
     * when the request is sent.
     */
    private static HttpRequest.Builder newGetRequest() {

        String device = DeviceInfo.getDeviceInfo(GameSdk.appContext);

        return new HttpRequest.Builder()
                .addParam("timestamp", String.valueOf(System.currentTimeMillis()))
                .method(HttpMethod.GET)
                .addHeader(true, "X-Auth-Token", GameSdk.clientSecret)
                .addHeader("User-Agent", "game-sdk-client/1.0")
                .addParam("client_id", GameSdk.clientId)
                .addParam("device", device);
    }

    /**
     * POST base without the device parameter; preorderPurchase and verifyPurchase put device into
     * the JSON body, consumeCode puts the getDeviceInfoWithId form there, submitFeedback and
     * reportStatistics add it as a parameter, and acknowledgeDelivery sends none.
     */
    public static HttpRequest.Builder newPostRequest(){
        return new HttpRequest.Builder()
                .method(HttpMethod.POST)
                .addHeader("User-Agent", "game-sdk-client/1.0")
                .addHeader(true, "X-Auth-Token", GameSdk.clientSecret)
                .addParam("client_id", GameSdk.clientId)
                .addParam("timestamp", String.valueOf(System.currentTimeMillis()));
    }

    public static HttpResponse authorize(String scope, String responseType){

        // A null scope or response type is reported through ExceptionHelper.raise before any
        // request is built.
        if(responseType == null || scope == null){
            ExceptionHelper.raise("responseType or scope can't be null");
        }

        HttpResponse response = null;
        try {
            // Only execute is timed; the elapsed milliseconds go up as an interface_time event
            // whose label identifies the endpoint: 1 here, 2 for fetchOpenId, 6 for preorder, 5
            // for verification and 8 for acknowledgement.
            long before = System.currentTimeMillis();
            response = newGetRequest()
                    .baseUrl(baseUrl)
                    .path("/oauth2/authorize")
                    .tag("AUTHORIZE")
                    .addHeader("host", host)
                    .addParam("scope", scope)
                    .addParam("response_type", responseType).build().execute();
            long after = System.currentTimeMillis();

            // A response without the expected server tag is uploaded as a dns_exce event and
            // replaced by null, so callers see the same null as for an I/O error.
            if(! isResponseValid(response)){
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.dns_exce, "");
                response = null;
            }else {
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.interface_time, "1", (after - before) + "");
            }
        } catch (IOException e) {
            // An I/O error is uploaded with its text as a failed au_opt event and the method
            // returns null.
            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.au_opt, "0", e.toString());
        }


        return response;
    }

    /**
     * An empty or null token throws TokenException before any network call; otherwise the raw
     * response or null is returned and reading the open id out of it is left to the caller.
     */
    public static HttpResponse fetchOpenId(String token) throws TokenException {

        if(TextUtils.isEmpty(token)){
            throw new TokenException("token is invalid");
        }

        HttpResponse response = null;
        try {
            long before = System.currentTimeMillis();
            response = newGetRequest()
                    .baseUrl(baseUrl)
                    .path("/oauth2/me")
                    .tag("OPENID")
                    .addHeader("host", host)
                    .addParam("access_token", token)
                    .build().execute();
            long after = System.currentTimeMillis();
            if(! isResponseValid(response)){
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.dns_exce, "");
                response = null;
            }else {
                // A valid response records both the timing and a successful get_openid event; an
                // I/O error records a failed get_openid event instead.
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.interface_time, "2", (after - before) + "");
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.get_openid, "1");
            }


        } catch (IOException e) {
            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.get_openid, "0",e.toString());
        }
        return response;

    }

    /**
     * Unlike the other blocking calls it uploads no statistics event; an I/O error is only printed
     * and gives null, as does a rejected response.
     */
    public static HttpResponse authorizeFacebook(String socialType, String openid) {

        if(socialType == null || openid == null) {
            ExceptionHelper.raise("socialType or openId can't be null");
        }

        HttpResponse response = null;
        try {
            response = newGetRequest()
                    .baseUrl(baseUrl)
                    .path("/authorize/facebook")
                    .addHeader("host", host)
                    .addParam("social_type", socialType)
                    .addParam("openid", openid).build().execute();
            if(! isResponseValid(response)){
                response = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        return response;
    }

    /**
     * Posts a preorder to the billing host before the purchase; the body nests the product under
     * payload, as {payType, openId, payload: {packageName, productId}, device}. No argument is
     * checked for null or empty.
     */
    public static HttpResponse preorderPurchase(String openId, String packageName, String productId){
        try {
            JSONObject patcherObject = new JSONObject();
            patcherObject.put("packageName", packageName);
            patcherObject.put("productId", productId);

            JSONObject o = new JSONObject();
            o.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            o.put("openId", openId);
            o.put("payload", patcherObject);
            o.put("device", DeviceInfo.getDeviceInfo(GameSdk.appContext));
            GameLog.logError("payOrder : " + o);
            long before = System.currentTimeMillis();
            HttpResponse response  = newPostRequest()
                    .baseUrl(payBaseUrl)
                    .path("/v2/payment/verification/preorder")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .body(o.toString()).build().execute();
            long after = System.currentTimeMillis();

            // A valid response returns at once; a rejected one is set to null and falls through to
            // the final return null.
            if(! isResponseValid(response)){
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.dns_exce, "");
                response = null;
            }else {
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.interface_time, "6", (after - before) + "");
                return response;
            }

        } catch (JSONException e) {
            // A JSON error is only logged and also ends in null.
            GameLog.logErrorWithTag("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_preorder, "0",e.toString());
        }
        return null;

    }

    /**
     * Posts the purchase details for server-side checking. Unlike preorderPurchase, it returns
     * whatever execute gives without isResponseValid and uploads the timing whenever execute
     * returns; openId, price and verificationId are sent as given.
     */
    public static HttpResponse verifyPurchase(String orderId, String openId, String packageName, String productId, String token, String price,String verificationId) {

        if(TextUtils.isEmpty(orderId) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(token)){
            ExceptionHelper.raise("orderId or openId or packageName or productId or token can not be null");
        }

        try {
            // The payload carries packageName, productId, token, orderId, price and
            // verificationId, and sits under payload next to openId, payType and device.
            JSONObject patcherObject = new JSONObject();
            patcherObject.put("packageName", packageName);
            patcherObject.put("productId", productId);
            patcherObject.put("token", token);
            patcherObject.put("orderId", orderId);
            patcherObject.put("price", price);
            patcherObject.put("verificationId", verificationId);

            JSONObject o = new JSONObject();
            o.put("openId", openId);
            o.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            o.put("payload", patcherObject);
            o.put("device", DeviceInfo.getDeviceInfo(GameSdk.appContext));

            GameLog.logError("payVerification : " + o);
            long before = System.currentTimeMillis();
            HttpResponse response = newPostRequest()
                    .baseUrl(payBaseUrl)
                    .path("/v2/payment/verification")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .body(o.toString()).build().execute();
            long after = System.currentTimeMillis();
            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.interface_time, "5", (after - before) + "");
            return response;
        } catch (JSONException e) {
            GameLog.logErrorWithTag("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_check, "0",e.toString());
        }

        return null;
    }

    /**
     * Asynchronous: the request is built here and enqueued, and the result reaches callback from
     * the dispatcher. The wrapper below calls callback without a null check, so a null callback is
     * only tolerated on the JSON error path.
     */
    public static void consumeCode(String openId,String code,final HttpCallback callback ) {
        try {
            JSONObject patcherObject = new JSONObject();
            patcherObject.put("openId", openId);
            patcherObject.put("code",code );
            patcherObject.put("device", DeviceInfo.getDeviceInfoWithId(GameSdk.appContext));
            GameLog.logError("patcherObject : " + patcherObject);

            HttpRequest httpRequest = newPostRequest()
                    .baseUrl(payBaseUrl)
                    .path("/v1/consumablecode/consumption")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .body(patcherObject.toString()).build();

            // The wrapper only forwards the response or exception unchanged to the caller's
            // callback.
            HttpTask task = new HttpTask(httpRequest, new HttpCallback() {
                @Override
                public void onResponse(HttpResponse response) {
                    callback.onResponse(response);
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
            HttpDispatcher.getInstance().enqueue(task);

        } catch (JSONException e) {
            GameLog.logErrorWithTag("Http.java PayVerify", e.toString());
            if (callback != null) {
                callback.onFailure(e);
            }
        }

    }

    /**
     * Posts payType, openId and code to the acknowledgement path; the validation and null rules
     * match preorderPurchase, with a gp_pay_delivery event on I/O errors.
     */
    public static HttpResponse acknowledgeDelivery(String openid, String code) {


        try {
            JSONObject o = new JSONObject();
            o.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            o.put("openId", openid);
            o.put("code", code);

            GameLog.logError("deliveryVerification : " + o);
            long before = System.currentTimeMillis();
            HttpResponse response = newPostRequest()
                    .baseUrl(payBaseUrl)
                    .path("/v1/consumablecode/consumption/acknowledgement")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .body(o.toString()).build().execute();
            long after = System.currentTimeMillis();

            if(! isResponseValid(response)){
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.dns_exce, "");
                response = null;
            }else {
                Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.interface_time, "8", (after - before) + "");
                return response;
            }

        } catch (JSONException e) {
            GameLog.logErrorWithTag("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            Protocol104T574.upload(GameSdk.appContext, Protocol104T574.Type.gp_pay_delivery, "0",e.toString());
        }

        return null;
    }

    /**
     * Options become a JSON array and the stored open id is added; when getStoredOpenId returns
     * null the openid key is simply left out, since org.json put drops null values.
     */
    public static void submitFeedback(List<String> options, String desContent, String contact, final FeedbackCallback callback){
        JSONObject properties = new JSONObject();
        try {
            properties.put("options", new JSONArray(options));
            properties.put("text", desContent);
            properties.put("contact", contact);
            properties.put("openid", OpenIdHelper.getStoredOpenId());

            String device = DeviceInfo.getDeviceInfo(GameSdk.appContext);

            HttpRequest httpRequest = newPostRequest()
                    .baseUrl(baseUrl)
                    .path("/feedback")
                    .addHeader("host", host)
                    .addHeader("Content-Type", "application/json")
                    .addParam("device", device)
                    .body(properties.toString()).build();
            HttpTask task = new HttpTask(httpRequest, new HttpCallback() {
                // onSuccess is called for any response without looking at its content; only a
                // failure passed to onFailure reaches the caller's onFailure.
                @Override
                public void onResponse(HttpResponse response) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    if (callback != null) {
                        callback.onFailure(e);
                    }

                }
            });
            HttpDispatcher.getInstance().enqueue(task);


        } catch (JSONException e) {
            GameLog.logError(e.getMessage());
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Accepts a response only when its server tag equals the expected value; a null response or an
     * empty tag fails. Every blocking call except verifyPurchase uses this to decide whether to
     * return null.
     */
    private static Boolean isResponseValid(HttpResponse response){

        if(response == null) return false;

        String body = response.getServerTag();
        if(TextUtils.isEmpty(body)) return false;

        GameLog.logDebug(body);

        // only responses carrying the expected server tag are accepted
        return body.equals("ACME");

    }

    /**
     * Posts an empty JSON object when openId is null or empty, otherwise {openid}; the caller's
     * HttpCallback is handed to the task directly, so null handling is the dispatcher's.
     */
    public static void reportStatistics(String openId,HttpCallback callback) {

        String device = DeviceInfo.getDeviceInfo(GameSdk.appContext);
        JSONObject properties = new JSONObject();
        if (!TextUtils.isEmpty(openId)){
            try {
                properties.put("openid",openId);
            } catch (JSONException e) {
               //empty
            }
        }

        HttpRequest httpRequest = newPostRequest()
                .baseUrl(baseUrl)
                .path("/ua/statis")
                .addHeader("Content-Type", "application/json")
                .addParam("device", device)
                .body(properties.toString())
                .build();

        HttpTask task = new HttpTask(httpRequest, callback);
        HttpDispatcher.getInstance().enqueue(task);
    }

}
