/* Working replacement for the tortetix HTTP library's task (not the real library): one request and its callback, run by HttpDispatcher. */
package com.tortetix.http.task;

import com.tortetix.http.HttpCallback;
import com.tortetix.http.request.HttpRequest;
import com.tortetix.http.response.HttpResponse;

import java.io.IOException;

public class HttpTask implements Runnable {
    private final HttpRequest mRequest;
    private final HttpCallback mCallback;

    public HttpTask(HttpRequest request, HttpCallback callback) {
        mRequest = request;
        mCallback = callback;
    }

    @Override
    public void run() {
        HttpResponse response;
        try {
            response = mRequest.execute();
        } catch (IOException e) {
            if (mCallback != null) {
                mCallback.onFailure(e);
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onResponse(response);
        }
    }
}
