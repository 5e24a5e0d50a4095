/*
 * Listener for FacebookManager.login results: success, cancel, or coded failure.
 */
package com.tortetix.gamesdk.facebook.callback;

import com.tortetix.gamesdk.common.model.LoginResult;

public interface LoginCallback {
    void onSuccess(LoginResult loginResult);
    void onCancel();
    void onFailure(int code, String error);
}
