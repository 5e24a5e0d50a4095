/*
 * Static helpers for the Facebook login flow: a blocking Graph request for the current user's id
 * and name, and a login check that combines the SDK's cached access token with a stored open id.
 */
package com.tortetix.gamesdk.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.tortetix.gamesdk.account.openid.OpenIdHelper;

import org.json.JSONObject;

class FacebookHelper {

    static JSONObject requestUserInfo(AccessToken token) {
        Bundle param = new Bundle();
        param.putString("fields", "id,name");
        GraphRequest graphRequest = GraphRequest.newMeRequest(token, null);
        graphRequest.setParameters(param);
        // executeAndWait blocks until the Graph response arrives, so FacebookManager calls this
        // from its executor thread.
        GraphResponse response = graphRequest.executeAndWait();

        JSONObject responseJson = response != null ? response.getJSONObject() : null;
        return responseJson;
    }

    static boolean isLoggedIn(){
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Counts as logged in only with an unexpired token and a stored open id, so a valid token
        // alone still goes through the full login.
        boolean isLoggedIn = token != null && !token.isExpired() && OpenIdHelper.getStoredOpenId() != null;
        return isLoggedIn;
    }
}
