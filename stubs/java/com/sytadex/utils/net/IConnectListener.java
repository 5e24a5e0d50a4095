/* Working replacement for the sytadex net library's listener (not the real library): how HttpAdapter reports a request. */
package com.sytadex.utils.net;

import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

import org.apache.http.HttpResponse;

/**
 * Called on the adapter's worker thread: onStart before connecting, then either onFinish with the
 * operated answer, onException(request, response, status) for a non-2xx answer, or
 * onException(request, reason) when the request could not be sent or its answer not read.
 */
public interface IConnectListener {

    void onStart(THttpRequest request);

    void onFinish(THttpRequest request, IResponse response);

    void onException(THttpRequest request, HttpResponse response, int reason);

    void onException(THttpRequest request, int reason);
}
