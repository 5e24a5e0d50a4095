/*
 * Listener for FacebookManager.shareLink outcomes: success, cancel, or error message.
 */
package com.tortetix.gamesdk.facebook.callback;

import com.facebook.share.Sharer;

public interface ShareCallback {
    void onSuccess(Sharer.Result result);
    void onCancel();
    void onFailure(String error);
}
