/* Working replacement for the tortetix HTTP library's callback (not the real library). */
package com.tortetix.http;

import com.tortetix.http.response.HttpResponse;

/**
 * Called on the dispatcher's thread: onResponse with any HTTP answer (check isSuccessful()), onFailure when the
 * request could not be sent or its answer not read.
 */
public interface HttpCallback {

    void onResponse(HttpResponse response);

    void onFailure(Exception e);
}
