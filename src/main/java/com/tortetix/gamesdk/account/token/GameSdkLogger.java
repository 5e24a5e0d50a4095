package com.tortetix.gamesdk.account.token;

import com.tortetix.gamesdk.GameLog;
import com.tortetix.gamesdk.http.ApiClient;
import com.tortetix.http.response.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a Facebook user in to the game's server and gets the account's token.
 */
public class GameSdkLogger {

    /**
     * Links the Facebook user to this device's account on the server, then has the server issue the account's
     * token (scope "openid": it also reads the account's openId). Blocks; returns null on any failure.
     */
    public static String fetchToken(String facebookId) {
        if (data(ApiClient.authorizeFacebook("facebook", facebookId)) == null) {
            return null;
        }
        JSONObject data = data(ApiClient.authorize("openid", "token"));
        return data != null ? data.optString("access_token", null) : null;
    }

    /** The data of a SUCCESS answer, or null. */
    private static JSONObject data(HttpResponse response) {
        if (response == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response.getBody());
            JSONObject errorResult = json.optJSONObject("errorResult");
            if (errorResult != null && "SUCCESS".equals(errorResult.optString("errorCode"))) {
                return json.optJSONObject("data");
            }
            GameLog.logError("authorization failed: " + response.getBody());
        } catch (JSONException e) {
            GameLog.logError("authorization failed: " + e);
        }
        return null;
    }
}
