/*
 * Stand-in for the cloud-sync server of the pet app's backup and restore (sync.example/cloudsync): not the project's
 * real server. It keeps the last saved game each user uploaded in this run, one item per name, for the
 * org.acra.c client:
 *   /cloudsync/upload    POST {"facebook_id", "items": [{name, type, content, extra, version}]}: saves the items
 *                        for the account linked to that Facebook user (see GameSdkEndpoints)
 *   /cloudsync/download  ?access_token=&types=name,name: the account's saved items, {name: {type, content, extra,
 *                        version}}; 404 when it has saved none of them
 * A user the game SDK's server does not know is answered 403. Errors are {"error": message}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SyncEndpoints {
    /** Saved items by account, then by name. */
    private final Map<String, Map<String, JSONObject>> mSaved = new HashMap<String, Map<String, JSONObject>>();

    static void register(StandinServer server) {
        final SyncEndpoints endpoints = new SyncEndpoints();
        server.handle("/cloudsync/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String text = StandinServer.body(exchange);
                try {
                    JSONObject body = new JSONObject(text);
                    String account = GameSdkEndpoints.accountOfFacebookUser(body.optString("facebook_id"));
                    if (account == null) {
                        answer(exchange, 403, error("unknown user"));
                        return;
                    }
                    endpoints.save(account, body.getJSONArray("items"));
                    answer(exchange, 200, new JSONObject().put("result", "ok"));
                } catch (JSONException e) {
                    answer(exchange, 400, error(e.getMessage()));
                }
            }
        });
        server.handle("/cloudsync/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandinServer.body(exchange);
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String account = GameSdkEndpoints.accountOfToken(query.get("access_token"));
                if (account == null) {
                    answer(exchange, 403, error("unknown user"));
                    return;
                }
                try {
                    JSONObject saved = endpoints.load(account, query.containsKey("types") ? query.get("types") : "");
                    if (saved.length() == 0) {
                        answer(exchange, 404, error("nothing saved"));
                    } else {
                        answer(exchange, 200, saved);
                    }
                } catch (JSONException e) {
                    answer(exchange, 400, error(e.getMessage()));
                }
            }
        });
    }

    private synchronized void save(String account, JSONArray items) throws JSONException {
        Map<String, JSONObject> saved = mSaved.get(account);
        if (saved == null) {
            saved = new HashMap<String, JSONObject>();
            mSaved.put(account, saved);
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            saved.put(item.getString("name"), new JSONObject().put("type", item.opt("type"))
                    .put("content", item.opt("content")).put("extra", item.opt("extra")).put("version", item.opt("version")));
        }
    }

    private synchronized JSONObject load(String account, String types) throws JSONException {
        JSONObject answer = new JSONObject();
        Map<String, JSONObject> saved = mSaved.get(account);
        for (String name : types.split(",")) {
            if (saved != null && saved.containsKey(name.trim())) {
                answer.put(name.trim(), saved.get(name.trim()));
            }
        }
        return answer;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        StandinServer.reply(exchange, code, body.toString());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }
}
