/* Stand-in for the Facebook SDK (not the real SDK): result listener for the stand-in login and share dialog. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
