package com.tortetix.gamesdk.facebook.callback;

import com.tortetix.gamesdk.common.user.UserInfo;

/**
 * `onFailure` codes: 1 means no SDK token, 2 means no openid, 3 means a Facebook SDK error.
 */
public interface LoginCallback {
    void onSuccess(UserInfo userInfo);
    void onCancel();
    void onFailure(int code, String error);
}
