/*
 * Stand-in for the ad service's switch config (ads-config.example/guiAdmob): not the real server. It answers
 *   /guiAdmob/webcontent/function/getAdmobCon.jsp  {"switches": [{"adpos", "swich"}...], "adlimit", "pertime",
 *                                                  "timestamp"}: the mini-games' ad switches from the setting
 *                                                  standin.admob.switches, "adpos:swich" pairs (swich 2 is on;
 *                                                  default "1:2,2:2", both on), no ad limit (adlimit and pertime 0),
 *                                                  and the time this server started as the config's timestamp
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class AdConfigEndpoints {
    static void register(StandinServer server) {
        final long started = System.currentTimeMillis();
        server.handle("/guiAdmob/webcontent/function/getAdmobCon.jsp", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                StandinServer.body(exchange);
                JSONObject config;
                try {
                    JSONArray switches = new JSONArray();
                    for (String pair : System.getProperty("standin.admob.switches", "1:2,2:2").split(",")) {
                        String[] parts = pair.trim().split(":");
                        switches.put(new JSONObject().put("adpos", Integer.parseInt(parts[0]))
                                .put("swich", Integer.parseInt(parts[1])));
                    }
                    config = new JSONObject().put("switches", switches).put("adlimit", 0).put("pertime", 0)
                            .put("timestamp", started);
                } catch (JSONException | RuntimeException e) {
                    StandinServer.reply(exchange, 500, "bad standin.admob.switches: " + e);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                StandinServer.reply(exchange, 200, config.toString());
            }
        });
    }
}
