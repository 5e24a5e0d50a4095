/*
 * Stand-in for the coin SDK's servers (wall.example, server.example, currency.example, currency-test.example and
 * csr.service.example): not the project's real servers. It answers the endpoints com.evrotia.commerce.tokencoin
 * calls, in the form the SDK parses, from the coin operations it has received in this run:
 *   /IntegralWall/accountOper  coin operations (form "oper": Base64 of the JSON operation), on accounts made on first
 *                              sight: 1 open account, 2 award coins, 3 buy a commodity with coins ("0004" when the
 *                              balance is short), 6 daily sign-in ("0005" on a second one the same day in the
 *                              caller's time zone). A transaction id seen before is answered "0005" and not applied
 *                              again. Answers {"success", "errorCode", "totalIntegral", "usedIntegral", "integral"}.
 *   /consume_record/common     (funid=1) the purchases of an account among the asked commodity ids
 *   /gocurrency/common         funid=2: service prices from its price list; funid=3: the coin shop's commodity
 *                              modules (categories with their commodities); funid=5: the award page config
 *   /IntegralWall/appAds       the app offers of the offer wall
 * The price list, the shop's modules, the award config and the offers are plain data it holds.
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
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CoinEndpoints {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Prices by "serviceId_adPosId": {type, price}. */
    private static final String PRICES = "{"
            + "\"1_868\":{\"type\":1,\"price\":10},"
            + "\"3_868\":{\"type\":1,\"price\":50},"
            + "\"4_868\":{\"type\":2,\"price\":5},"
            + "\"5_868\":{\"type\":1,\"price\":20}}";

    /**
     * The coin shop's modules: categories (commodity_type, style_type 1 = three a row, 2 = two a row with text, more =
     * 1 for a "more" button) of commodities (pkgname is the commodity id; serviceid and advposid name its price in
     * PRICES; can_buy_repeat, vip).
     */
    private static final String SHOP_MODULES = "["
            + "{\"commodity_type\":1,\"style_type\":2,\"descript\":\"Treats and toys\",\"more\":1,\"commodities\":["
            + "{\"pkgname\":\"com.sytadex.go.dynamicscreen.egg.item.bone\",\"serviceid\":1,\"advposid\":868,\"type\":1,"
            + "\"mapid\":5001,\"can_buy_repeat\":1,\"vip\":0,\"icon\":\"\",\"des\":\"Bone treat\"},"
            + "{\"pkgname\":\"com.sytadex.go.dynamicscreen.egg.item.ball\",\"serviceid\":3,\"advposid\":868,\"type\":1,"
            + "\"mapid\":5002,\"can_buy_repeat\":0,\"vip\":0,\"icon\":\"\",\"des\":\"Rubber ball\"},"
            + "{\"pkgname\":\"com.sytadex.go.dynamicscreen.egg.item.hat\",\"serviceid\":5,\"advposid\":868,\"type\":1,"
            + "\"mapid\":5003,\"can_buy_repeat\":0,\"vip\":0,\"icon\":\"\",\"des\":\"Party hat\"},"
            + "{\"pkgname\":\"com.sytadex.go.dynamicscreen.egg.item.cake\",\"serviceid\":1,\"advposid\":868,\"type\":1,"
            + "\"mapid\":5004,\"can_buy_repeat\":1,\"vip\":0,\"icon\":\"\",\"des\":\"Birthday cake\"},"
            + "{\"pkgname\":\"com.sytadex.go.dynamicscreen.egg.item.bed\",\"serviceid\":3,\"advposid\":868,\"type\":1,"
            + "\"mapid\":5005,\"can_buy_repeat\":0,\"vip\":0,\"icon\":\"\",\"des\":\"Cosy bed\"}]},"
            + "{\"commodity_type\":2,\"style_type\":1,\"descript\":\"VIP\",\"more\":0,\"commodities\":["
            + "{\"pkgname\":\"com.sytadex.go.dynamicscreen.egg.vip.month\",\"serviceid\":5,\"advposid\":868,\"type\":2,"
            + "\"mapid\":6001,\"can_buy_repeat\":0,\"vip\":1,\"icon\":\"\",\"des\":\"VIP for a month\"}]}]";

    /** The award page config (slot prizes, sign-in days, game, video, order of the tabs...). */
    private static final String AWARD_CONFIG = "{"
            + "\"win_rate\":[{\"play_num\":-1,\"rate\":40},{\"play_num\":2,\"rate\":100}],"
            + "\"prize_rate\":[{\"type\":1,\"score\":10,\"rate\":50},{\"type\":1,\"score\":50,\"rate\":30,\"times\":\"2\"},"
            + "{\"type\":1,\"score\":200,\"rate\":20}],"
            + "\"sign_config\":[{\"day\":1,\"type\":1,\"score\":10},{\"day\":2,\"type\":1,\"score\":15},"
            + "{\"day\":3,\"type\":1,\"score\":20},{\"day\":4,\"type\":1,\"score\":25},{\"day\":5,\"type\":1,\"score\":30},"
            + "{\"day\":6,\"type\":1,\"score\":40},{\"day\":7,\"type\":1,\"score\":50},"
            + "{\"day\":8,\"type\":1,\"score\":100,\"rate\":70},{\"day\":8,\"type\":1,\"score\":300,\"rate\":30}],"
            + "\"game_config\":[{\"t1\":0.5,\"t2\":1.5,\"rate\":60},{\"t1\":1.5,\"t2\":3,\"rate\":40}],"
            + "\"media_config\":[{\"score\":20,\"media_id\":\"rewardedVideo\"}],"
            + "\"times_config\":[{\"times\":10}],"
            + "\"light_config\":[{\"start_time\":3,\"rate\":50},{\"start_time\":4,\"rate\":50}],"
            + "\"prize_desc\":[{\"type\":1,\"title\":\"Coins\",\"desc1\":\"Coins for the shop\"}],"
            + "\"prize_res\":{\"prize_1\":[]},"
            + "\"first_prize\":[{\"score\":50}],"
            + "\"turn_time\":[{\"time\":3}],"
            + "\"sign_remind\":[{\"sign\":1}],"
            + "\"app_countdown\":[{\"time\":180}],"
            + "\"integral_sort\":[{\"service_type\":1,\"sort\":1},{\"service_type\":5,\"sort\":2},"
            + "{\"service_type\":2,\"sort\":3},{\"service_type\":3,\"sort\":4},{\"service_type\":4,\"sort\":5}],"
            + "\"push_content\":{\"start_time\":19,\"end_time\":21,\"title\":\"Daily coins\","
            + "\"desc\":\"Sign in today to collect your coins.\",\"service_type\":2},"
            + "\"ab_type\":[{\"type\":\"B\"}]}";

    /** The app offers: install and open the app to earn its amount of coins. */
    private static final String APP_ADS = "["
            + "{\"id\":101,\"pkgname\":\"com.example.offer.puzzle\",\"title\":\"Puzzle Garden\",\"icon\":\"\","
            + "\"priority\":30,\"amount\":120,\"type\":1,\"tag\":\"wall\",\"rating\":4.5,\"size\":\"18 MB\","
            + "\"download_count\":\"1M+\"},"
            + "{\"id\":102,\"pkgname\":\"com.example.offer.racing\",\"title\":\"Road Racer\",\"icon\":\"\","
            + "\"priority\":20,\"amount\":80,\"type\":1,\"tag\":\"wall\",\"rating\":4.0,\"size\":\"42 MB\","
            + "\"download_count\":\"500K+\"},"
            + "{\"id\":103,\"pkgname\":\"com.example.offer.words\",\"title\":\"Word Hunt\",\"icon\":\"\","
            + "\"priority\":10,\"amount\":60,\"type\":1,\"tag\":\"wall\",\"rating\":3.5,\"size\":\"9 MB\","
            + "\"download_count\":\"100K+\"}]";

    private final Map<String, Account> mAccounts = new HashMap<String, Account>();
    private final Set<String> mTransactions = new HashSet<String>();

    private static class Account {
        int total;
        int used;
        int integral;
        long lastSignInDay = Long.MIN_VALUE;
        /** Commodity id to its purchase: {time, effectiveTime in days, or 0 for no end}. */
        final Map<String, long[]> purchases = new LinkedHashMap<String, long[]>();
    }

    static void register(StandinServer server) {
        final CoinEndpoints endpoints = new CoinEndpoints();
        server.handle("/IntegralWall/accountOper", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, Map<String, String> form) throws JSONException {
                String oper = new String(Base64.getDecoder().decode(form.get("oper")), StandardCharsets.UTF_8);
                return endpoints.accountOper(new JSONObject(oper));
            }
        }));
        server.handle("/consume_record/common", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, Map<String, String> form) throws JSONException {
                return endpoints.purchases(new JSONObject(form.get("data")));
            }
        }));
        server.handle("/gocurrency/common", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, Map<String, String> form) throws JSONException {
                if ("2".equals(query.get("funid"))) {
                    return prices(new JSONObject(form.get("data")));
                } else if ("3".equals(query.get("funid"))) {
                    return new JSONObject().put("result", new JSONObject().put("status", 1))
                            .put("datas", new JSONArray(SHOP_MODULES));
                } else if ("5".equals(query.get("funid"))) {
                    return new JSONObject(AWARD_CONFIG).put("result", new JSONObject().put("status", 1));
                }
                return new JSONObject().put("result", new JSONObject().put("status", 0));
            }
        }));
        server.handle("/IntegralWall/appAds", endpoints.handler(new Endpoint() {
            public JSONObject answer(Map<String, String> query, Map<String, String> form) throws JSONException {
                return new JSONObject().put("result", new JSONObject().put("status", 1))
                        .put("datas", new JSONArray(APP_ADS));
            }
        }));
    }

    private synchronized JSONObject accountOper(JSONObject oper) throws JSONException {
        String accountId = oper.optString("userAccount", "");
        if (accountId.length() == 0) {
            return operAnswer(0, "0003", null);
        }
        Account account = mAccounts.get(accountId);
        if (account == null) {
            account = new Account();
            mAccounts.put(accountId, account);
        }
        String transactionId = oper.optString("transactionIden");
        if (mTransactions.contains(transactionId)) {
            return operAnswer(1, "0005", account);
        }
        int num = oper.optInt("operNum");
        switch (oper.optInt("operType")) {
            case 1:
                break;
            case 2:
                if (num < 0) {
                    return operAnswer(0, "0001", account);
                }
                account.total += num;
                account.integral += num;
                break;
            case 3:
                if (num < 0) {
                    return operAnswer(0, "0001", account);
                }
                if (account.integral < num) {
                    return operAnswer(0, "0004", account);
                }
                account.integral -= num;
                account.used += num;
                account.purchases.put(oper.optString("commodityId"),
                        new long[] {System.currentTimeMillis(), Math.max(0, oper.optInt("effectiveTime", 0))});
                break;
            case 6:
                long day = Math.floorDiv(System.currentTimeMillis() + oper.optLong("timeZone"), DAY);
                if (day == account.lastSignInDay) {
                    return operAnswer(1, "0005", account);
                }
                account.lastSignInDay = day;
                break;
            default:
                return operAnswer(0, "0001", account);
        }
        mTransactions.add(transactionId);
        return operAnswer(1, "", account);
    }

    private static JSONObject operAnswer(int success, String errorCode, Account account) throws JSONException {
        JSONObject answer = new JSONObject().put("success", success).put("errorCode", errorCode);
        if (account != null) {
            answer.put("totalIntegral", account.total).put("usedIntegral", account.used)
                    .put("integral", account.integral);
        }
        return answer;
    }

    private synchronized JSONObject purchases(JSONObject data) throws JSONException {
        JSONObject datas = new JSONObject();
        Account account = mAccounts.get(data.optString("userAccount"));
        if (account != null) {
            for (String id : data.optString("commodityIds").split("#")) {
                long[] purchase = account.purchases.get(id);
                if (purchase != null) {
                    boolean owned = purchase[1] <= 0 || System.currentTimeMillis() < purchase[0] + purchase[1] * DAY;
                    datas.put(id, new JSONObject().put("owned", owned ? 1 : 0));
                }
            }
        }
        return new JSONObject().put("result", new JSONObject().put("status", 1)).put("datas", datas);
    }

    private static JSONObject prices(JSONObject data) throws JSONException {
        JSONObject table = new JSONObject(PRICES);
        JSONObject datas = new JSONObject();
        JSONArray infos = data.optJSONArray("infos");
        for (int i = 0; infos != null && i < infos.length(); i++) {
            JSONObject info = infos.getJSONObject(i);
            String key = info.optInt("serviceid") + "_" + info.optInt("adposid");
            if (table.has(key)) {
                datas.put(key, table.getJSONObject(key));
            }
        }
        return new JSONObject().put("result", new JSONObject().put("status", 1)).put("datas", datas);
    }

    private interface Endpoint {
        JSONObject answer(Map<String, String> query, Map<String, String> form) throws JSONException;
    }

    private HttpHandler handler(final Endpoint endpoint) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    answer = endpoint.answer(decode(exchange.getRequestURI().getRawQuery()),
                            decode(StandinServer.body(exchange)));
                } catch (RuntimeException | JSONException e) {
                    StandinServer.reply(exchange, 400, "bad request: " + e);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                StandinServer.reply(exchange, 200, answer.toString());
            }
        };
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.length() == 0) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
