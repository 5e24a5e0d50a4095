/* Working replacement for Apache HttpClient's DefaultHttpClient, under its name (so the served 4.5 class of that name
 * is not the one loaded): the same kind of client, over the served HttpClient 4.5 through android.net.http.
 * AndroidHttpClient, so that a request for a placeholder host goes to standin.StandinServer.route(its URL) as in the
 * other HTTP layers here. The request's own settings (timeouts) apply. */
package org.apache.http.impl.client;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

public class DefaultHttpClient extends CloseableHttpClient {
    private final AndroidHttpClient mClient = AndroidHttpClient.newInstance(null);

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException {
        return (CloseableHttpResponse) mClient.execute((HttpUriRequest) request);
    }

    @Override
    @Deprecated
    public HttpParams getParams() {
        return mClient.getParams();
    }

    @Override
    @Deprecated
    public ClientConnectionManager getConnectionManager() {
        throw new UnsupportedOperationException("no connection manager of its own");
    }

    @Override
    public void close() {
        mClient.close();
    }
}
