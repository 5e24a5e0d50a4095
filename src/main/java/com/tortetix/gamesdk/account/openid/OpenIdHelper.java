package com.tortetix.gamesdk.account.openid;

import android.text.TextUtils;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.GameLog;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.account.user.LoginUserStore;
import com.tortetix.gamesdk.common.exception.TokenException;
import com.tortetix.gamesdk.http.ApiClient;
import com.tortetix.gamesdk.util.PreferencesHelper;
import com.tortetix.http.response.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OpenIds name a user to the game's servers: "&lt;type&gt;_&lt;uid&gt;", type 0 for the device (GOID) user and 1
 * for a signed-in account, whose openId the server gives for its token.
 */
public class OpenIdHelper {
    private static final String KEY_OPEN_ID = "login_openid";

    public static String buildOpenId(String uid, int type) {
        return type + "_" + uid;
    }

    /** The openId of the anonymous user of this device, from the statistics SDK's GOID. */
    public static String getGoIdOpenId() {
        return buildOpenId(StatisticsManager.getGOID(GameSdk.appContext), 0);
    }

    public static boolean isValidOpenId(String openId) {
        return openId != null && openId.matches("[01]_[0-9A-Za-z]+");
    }

    /** The signed-in account's openId, or else the device user's. */
    public static String getCurrentOpenId() {
        String uid = LoginUserStore.getUid();
        return !TextUtils.isEmpty(uid) ? buildOpenId(uid, 1) : getGoIdOpenId();
    }

    /** The openId the server gave at the last login, or null. */
    public static String getStoredOpenId() {
        return PreferencesHelper.getInstance(GameSdk.appContext).getString(KEY_OPEN_ID, null);
    }

    /**
     * Asks the server for the openId and uid of the token's account and stores both. Blocks; returns null when the
     * server gives none.
     */
    public static String fetchOpenId(String token) {
        try {
            HttpResponse response = ApiClient.fetchOpenId(token);
            if (response == null) {
                return null;
            }
            JSONObject json = new JSONObject(response.getBody());
            JSONObject errorResult = json.optJSONObject("errorResult");
            JSONObject data = json.optJSONObject("data");
            if (errorResult == null || !"SUCCESS".equals(errorResult.optString("errorCode")) || data == null) {
                GameLog.logError("openid request failed: " + response.getBody());
                return null;
            }
            String openId = data.optString("openid");
            if (TextUtils.isEmpty(openId)) {
                return null;
            }
            PreferencesHelper.getInstance(GameSdk.appContext).putString(KEY_OPEN_ID, openId);
            LoginUserStore.saveUid(data.optString("uid"));
            return openId;
        } catch (TokenException | JSONException e) {
            GameLog.logError("openid request failed: " + e);
            return null;
        }
    }
}
