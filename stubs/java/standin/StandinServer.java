/*
 * Stand-in server: not the project's real servers. One plain local HTTP server (the JDK's com.sun.net.httpserver,
 * loopback only) in place of the placeholder hosts the code names (service.example, wall.example, ...).
 * The setting: the Java system property "standin.server" (for example http://127.0.0.1:PORT). When it is set, every
 * HTTP layer in stubs/ sends each request for a placeholder host (*.example) there, path and query kept (route()).
 * Endpoints are added by the parts of the program that call a server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class StandinServer {
    public static final String PROPERTY = "standin.server";

    private final HttpServer mServer;

    private StandinServer(HttpServer server) {
        mServer = server;
    }

    /** Starts the server on a free loopback port and points the setting at it. */
    public static StandinServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandinServer standin = new StandinServer(server);
        GameSdkEndpoints.register(standin);
        CoinEndpoints.register(standin);
        ServerDataEndpoints.register(standin);
        SyncEndpoints.register(standin);
        AdConfigEndpoints.register(standin);
        server.start();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        return standin;
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        mServer.stop(0);
    }

    /** Answers requests under the path with the handler. */
    public void handle(String path, HttpHandler handler) {
        mServer.createContext(path, handler);
    }

    /** The address a request for the url goes to: the stand-in server for a placeholder host when the setting is on. */
    public static String route(String url) {
        String to = System.getProperty(PROPERTY);
        if (to == null || url == null) {
            return url;
        }
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            if (host == null || !host.endsWith(".example")) {
                return url;
            }
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            return to + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        } catch (Exception e) {
            return url;
        }
    }

    public static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
