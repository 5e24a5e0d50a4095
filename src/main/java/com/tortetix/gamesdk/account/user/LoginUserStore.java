package com.tortetix.gamesdk.account.user;

import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.util.PreferencesHelper;

/**
 * The uid of the account signed in on this device, as the server gave it with the openId.
 */
public class LoginUserStore {
    private static final String KEY_UID = "login_uid";

    /** Null when no account has signed in. */
    public static String getUid() {
        return PreferencesHelper.getInstance(GameSdk.appContext).getString(KEY_UID, null);
    }

    public static void saveUid(String uid) {
        PreferencesHelper.getInstance(GameSdk.appContext).putString(KEY_UID, uid);
    }
}
