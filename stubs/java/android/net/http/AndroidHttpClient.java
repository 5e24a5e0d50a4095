/* Working replacement for android.net.http.AndroidHttpClient (gone from the Android API since 23): a real HTTP client
 * over Apache HttpClient 4.5 with the given user agent; each request goes to standin.StandinServer.route(its URL). */
package android.net.http;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import standin.StandinServer;

public final class AndroidHttpClient {
    private static final int DEFAULT_TIMEOUT = 60000;

    private final CloseableHttpClient mClient;
    private final HttpParams mParams = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        // Own socket factories: HttpClient's default TLS factory needs classes that android-all replaces.
        BasicHttpClientConnectionManager connections = new BasicHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new TlsSocketFactory())
                        .build());
        mClient = HttpClientBuilder.create().setUserAgent(userAgent).setConnectionManager(connections).build();
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /** Settings read by execute: "http.connection.timeout" and "http.socket.timeout" in milliseconds. */
    public HttpParams getParams() {
        // Only the connection and socket timeouts in these params are read, each 60000 ms when
        // unset; other params put here have no effect, unlike the platform class.
        return mParams;
    }

    /**
     * Unlike the platform class, which sends each request to the host in its URL, this one sends
     * it to the address StandinServer.route returns for that URL.
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpRequestWrapper routed = HttpRequestWrapper.wrap(request);
        routed.setURI(URI.create(StandinServer.route(request.getURI().toString())));
        HttpClientContext context = HttpClientContext.create();
        context.setRequestConfig(RequestConfig.custom()
                .setConnectTimeout(mParams.getIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, DEFAULT_TIMEOUT))
                .setSocketTimeout(mParams.getIntParameter(CoreConnectionPNames.SO_TIMEOUT, DEFAULT_TIMEOUT))
                .build());
        return mClient.execute(routed, context);
    }

    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }

    /** TLS over the platform's default SSLSocketFactory, with the host name checked by the TLS layer. */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                sock.bind(localAddress);
            }
            sock.connect(remoteAddress, connectTimeout);
            return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
    }
}
