/*
 * Stand-in for the game SDK's servers (service.example and billing.example, and their -test twins): not the
 * project's real servers. It answers the endpoints com.tortetix.gamesdk.http.ApiClient calls, in the form the SDK
 * parses ({"errorResult": {"errorCode", "errorMsg"}, "data": {...}}, server tag header "ACME"), from what it has
 * received in this run:
 *   /authorize/facebook   links a Facebook user to an account (made on first sight) and the calling device to it
 *   /oauth2/authorize     issues a token (response_type=token) for the account linked to the calling device
 *   /oauth2/me            the openId ("1_" + uid) and uid of a token's account
 *   /feedback, /ua/statis keeps the feedback and start-up reports it receives
 *   /v2/payment/verification/preorder  makes an order and gives its verification id
 *   /v2/payment/verification           knows the order, but cannot check a Play purchase with Google: it never
 *                                      answers a payment as verified
 *   /v1/consumablecode/consumption[/acknowledgement]  redeems a promo code it has issued, once, then takes the
 *                                      delivery note; it issues none by itself (issueCode is a test's own call).
 * Its accounts also name the users of the stand-in's cloud sync (SyncEndpoints).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GameSdkEndpoints {
    private static final String SERVER_TAG = "ACME";

    private static GameSdkEndpoints sCurrent;

    private final Map<String, String> mFacebookAccounts = new HashMap<String, String>();
    private final Map<String, String> mDeviceAccounts = new HashMap<String, String>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, JSONObject> mPreorders = new HashMap<String, JSONObject>();
    private final Map<String, String[]> mIssuedCodes = new HashMap<String, String[]>();
    private final Map<String, String> mRedeemedCodes = new HashMap<String, String>();
    private final Set<String> mDeliveredCodes = new HashSet<String>();
    private final List<String> mFeedback = new ArrayList<String>();
    private final List<String> mStartupReports = new ArrayList<String>();
    private int mNextUid = 100001;

    static void register(StandinServer server) {
        final GameSdkEndpoints endpoints = new GameSdkEndpoints();
        sCurrent = endpoints;
        server.handle("/authorize/facebook", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, JSONObject body) throws JSONException {
                return endpoints.authorizeFacebook(query);
            }
        }));
        server.handle("/oauth2/authorize", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, JSONObject body) throws JSONException {
                return endpoints.authorize(query);
            }
        }));
        server.handle("/oauth2/me", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, JSONObject body) throws JSONException {
                String uid = endpoints.mTokens.get(query.get("access_token"));
                if (uid == null) {
                    return result("FAIL", "invalid token", null);
                }
                return result("SUCCESS", "", new JSONObject().put("openid", "1_" + uid).put("uid", uid));
            }
        }));
        server.handle("/feedback", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, JSONObject body) {
                endpoints.mFeedback.add(body.toString());
                return result("SUCCESS", "", null);
            }
        }));
        server.handle("/ua/statis", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, JSONObject body) throws JSONException {
                endpoints.mStartupReports.add(body.put("device", query.get("device")).toString());
                return result("SUCCESS", "", null);
            }
        }));
        server.handle("/v2/payment/verification/preorder", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, JSONObject body) throws JSONException {
                return endpoints.preorder(body);
            }
        }));
        server.handle("/v2/payment/verification", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, JSONObject body) throws JSONException {
                return endpoints.verify(body);
            }
        }));
        server.handle("/v1/consumablecode/consumption", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, JSONObject body) throws JSONException {
                return endpoints.redeem(body);
            }
        }));
        server.handle("/v1/consumablecode/consumption/acknowledgement", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, JSONObject body) throws JSONException {
                String code = body.optString("code");
                String openId = body.optString("openId");
                if (openId.isEmpty() || !openId.equals(endpoints.mRedeemedCodes.get(code))) {
                    return result("FAIL", "code not redeemed by this user", null);
                }
                endpoints.mDeliveredCodes.add(code);
                return result("SUCCESS", "", null);
            }
        }));
    }

    /** A test's own call: the server issues a promo code for a product. */
    public static synchronized void issueCode(String code, String productId, String codeType) {
        sCurrent.mIssuedCodes.put(code, new String[] {productId, codeType});
    }

    /** The feedback bodies received, as JSON text. */
    public static synchronized List<String> feedback() {
        return new ArrayList<String>(sCurrent.mFeedback);
    }

    /** The start-up reports received: the body's JSON with the device added. */
    public static synchronized List<String> startupReports() {
        return new ArrayList<String>(sCurrent.mStartupReports);
    }

    /** Whether the delivery of a redeemed code has been acknowledged. */
    public static synchronized boolean isDelivered(String code) {
        return sCurrent.mDeliveredCodes.contains(code);
    }

    /** The account a token was issued for, or null (for the stand-in's other servers). */
    static synchronized String accountOfToken(String token) {
        return sCurrent == null ? null : sCurrent.mTokens.get(token);
    }

    /** The account linked to a Facebook user, or null (for the stand-in's other servers). */
    static synchronized String accountOfFacebookUser(String facebookId) {
        return sCurrent == null ? null : sCurrent.mFacebookAccounts.get(facebookId);
    }

    private JSONObject authorizeFacebook(Map<String, String> query) throws JSONException {
        String facebookId = query.get("openid");
        String goid = goid(query);
        if (!"facebook".equals(query.get("social_type")) || isEmpty(facebookId) || isEmpty(goid)) {
            return result("INVALID_PARAM", "social_type, openid and device are required", null);
        }
        String uid = mFacebookAccounts.get(facebookId);
        if (uid == null) {
            uid = String.valueOf(mNextUid++);
            mFacebookAccounts.put(facebookId, uid);
        }
        mDeviceAccounts.put(goid, uid);
        return result("SUCCESS", "", new JSONObject().put("uid", uid));
    }

    private JSONObject authorize(Map<String, String> query) throws JSONException {
        if (!"token".equals(query.get("response_type"))) {
            return result("INVALID_PARAM", "unsupported response_type", null);
        }
        String uid = mDeviceAccounts.get(goid(query));
        if (uid == null) {
            return result("FAIL", "no account signed in on this device", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, uid);
        return result("SUCCESS", "", new JSONObject().put("access_token", token).put("token_type", "bearer")
                .put("scope", query.get("scope")));
    }

    private JSONObject preorder(JSONObject body) throws JSONException {
        JSONObject payload = body.optJSONObject("payload");
        String openId = body.optString("openId");
        if (payload == null || isEmpty(openId) || isEmpty(payload.optString("productId"))) {
            return result("INVALID_PARAM", "openId and productId are required", null);
        }
        String verificationId = UUID.randomUUID().toString().replace("-", "");
        mPreorders.put(verificationId, new JSONObject().put("openId", openId)
                .put("packageName", payload.optString("packageName")).put("productId", payload.optString("productId")));
        return result("SUCCESS", "", new JSONObject().put("verificationId", verificationId));
    }

    private JSONObject verify(JSONObject body) throws JSONException {
        JSONObject payload = body.optJSONObject("payload");
        JSONObject order = payload != null ? mPreorders.get(payload.optString("verificationId")) : null;
        if (order == null || !order.optString("openId").equals(body.optString("openId"))
                || !order.optString("productId").equals(payload.optString("productId"))) {
            return result("INVALID_PARAM", "no such order", null);
        }
        // The purchase token would be checked with Google Play; the stand-in cannot, so it never passes.
        return result("SUCCESS", "purchase not verified with Google Play",
                new JSONObject().put("verifySuccess", false).put("paySuccess", false));
    }

    private JSONObject redeem(JSONObject body) throws JSONException {
        String code = body.optString("code");
        String openId = body.optString("openId");
        String[] issued = mIssuedCodes.get(code);
        if (issued == null) {
            return result("PATCH_CODE_NOT_EXIST", "no such promo code", null);
        }
        if (mRedeemedCodes.containsKey(code)) {
            return result("PATCH_CODE_HAS_CONSUMED", "promo code already used", null);
        }
        if (isEmpty(openId)) {
            return result("INVALID_PARAM", "openId is required", null);
        }
        mRedeemedCodes.put(code, openId);
        return result("SUCCESS", "", new JSONObject().put("productId", issued[0]).put("codeType", issued[1]));
    }

    private static String goid(Map<String, String> query) {
        try {
            return new JSONObject(query.get("device")).optString("goid");
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static JSONObject result(String errorCode, String errorMsg, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("errorResult", new JSONObject().put("errorCode", errorCode).put("errorMsg", errorMsg));
            if (data != null) {
                json.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private interface Endpoint {
        JSONObject answer(Map<String, String> query, JSONObject body) throws JSONException;
    }

    /** Runs an endpoint under the lock of the state; a body that is not JSON is answered 400. */
    private HttpHandler handler(final Endpoint endpoint) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String text = StandinServer.body(exchange);
                exchange.getResponseHeaders().set("X-Server-Tag", SERVER_TAG);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                JSONObject answer;
                try {
                    JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                    synchronized (GameSdkEndpoints.class) {
                        answer = endpoint.answer(query(exchange), body);
                    }
                } catch (JSONException e) {
                    StandinServer.reply(exchange, 400, result("INVALID_PARAM", e.getMessage(), null).toString());
                    return;
                }
                StandinServer.reply(exchange, 200, answer.toString());
            }
        };
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
