/*
 * Reports that a task completed, or the exception that made it fail.
 */
package com.sytadex.go.dynamicscreen.egg.callback;

public interface TaskCallback {
    void onSuccess();

    void onFailure(Exception exception);
}
