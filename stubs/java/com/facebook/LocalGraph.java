/* Stand-in for the Facebook Graph API (not the real service): one in-memory graph per process that answers every
 * GraphRequest, no network. It holds what the program posted in this run (scores, open-graph objects under
 * me/objects/<type>, app requests) and the friends from the settings:
 *   standin.facebook.userId   the signed-in user's id   (default 10000001)
 *   standin.facebook.userName the signed-in user's name (default "Local Player")
 *   standin.facebook.friends  friends as id:name or id:name:score, comma separated (default "10000002:Pat Friend")
 *   standin.facebook.appId    the application id put on app requests (default 100000000000000) */
package com.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LocalGraph {
    private static final Map<String, JSONObject> sObjects = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, JSONObject> sRequests = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, Integer> sScores = new HashMap<String, Integer>();
    private static long sNextId = 200000000000001L;

    private LocalGraph() {
    }

    static String nameOf(String userId) {
        if (System.getProperty("standin.facebook.userId", "10000001").equals(userId)) {
            return System.getProperty("standin.facebook.userName", "Local Player");
        }
        for (String[] friend : friends()) {
            if (friend[0].equals(userId)) {
                return friend[1];
            }
        }
        return userId;
    }

    /** Each friend as {id, name, score or null}. */
    private static List<String[]> friends() {
        List<String[]> list = new ArrayList<String[]>();
        for (String entry : System.getProperty("standin.facebook.friends", "10000002:Pat Friend").split(",")) {
            String[] parts = entry.trim().split(":");
            if (parts.length >= 2 && parts[0].trim().length() > 0) {
                list.add(new String[] {parts[0].trim(), parts[1].trim(), parts.length > 2 ? parts[2].trim() : null});
            }
        }
        return list;
    }

    static synchronized GraphResponse answer(AccessToken token, String graphPath, Bundle parameters,
            JSONObject graphObject, HttpMethod method) {
        // Only a missing token is refused here. The token's expiry and permissions are never
        // checked, whereas the Graph API rejects an expired token and refuses writes such as score
        // posts when the token lacks the publish permission they need.
        if (token == null) {
            return error(104, "An access token is required to request this resource.");
        }
        String me = token.getUserId();
        String path = graphPath == null ? "" : graphPath.trim();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] parts = path.split("/");
        if (parts[0].equals("me")) {
            parts[0] = me;
        }
        try {
            JSONObject params = graphObject == null ? new JSONObject() : new JSONObject(graphObject.toString());
            if (parameters != null) {
                for (String key : parameters.keySet()) {
                    params.put(key, String.valueOf(parameters.get(key)));
                }
            }
            JSONObject result;
            if (method == HttpMethod.POST) {
                result = post(me, parts, params);
            } else if (method == HttpMethod.DELETE) {
                result = delete(parts);
            } else {
                result = get(me, parts);
            }
            return result == null ? error(100, "(#100) Unsupported " + method + " request: " + graphPath)
                    : new GraphResponse(new JSONObject(result.toString()), null);
        } catch (JSONException e) {
            return error(100, "(#100) " + e.getMessage());
        } catch (NumberFormatException e) {
            return error(100, "(#100) not a number: " + e.getMessage());
        }
    }

    /**
     * Any fields or limit parameter is ignored. A user always comes back as id, name and
     * first_name, and a list always holds every match in one data array with no paging section,
     * whereas the Graph API returns only the fields asked for and splits long lists into pages.
     */
    private static JSONObject get(String me, String[] parts) throws JSONException {
        if (parts.length == 1) {
            String id = parts[0];
            if (sObjects.containsKey(id)) {
                return sObjects.get(id);
            }
            if (sRequests.containsKey(id)) {
                return sRequests.get(id);
            }
            if (id.equals(me) || !nameOf(id).equals(id)) {
                return user(id);
            }
            return null;
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        if (parts.length == 2 && parts[0].equals(me) && parts[1].equals("friends")) {
            for (String[] friend : friends()) {
                items.add(user(friend[0]));
            }
        } else if (parts.length == 2 && parts[0].equals(me) && parts[1].equals("invitable_friends")) {
            // Every friend from the settings already plays, so nobody is left to invite.
        } else if (parts.length == 2 && parts[0].equals(me) && parts[1].equals("scores")) {
            if (sScores.containsKey(me)) {
                items.add(score(me, sScores.get(me)));
            }
        } else if (parts.length == 2 && parts[1].equals("scores")) {
            // <app id>/scores: the user's posted score and the friends' scores from the settings, highest first.
            if (sScores.containsKey(me)) {
                items.add(score(me, sScores.get(me)));
            }
            for (String[] friend : friends()) {
                if (!TextUtils.isEmpty(friend[2])) {
                    items.add(score(friend[0], Integer.parseInt(friend[2])));
                }
            }
            Collections.sort(items, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return b.optInt("score") - a.optInt("score");
                }
            });
        } else if (parts.length == 2 && parts[0].equals(me) && parts[1].equals("apprequests")) {
            for (JSONObject request : sRequests.values()) {
                if (me.equals(request.getJSONObject("to").getString("id"))) {
                    items.add(request);
                }
            }
        } else if (parts.length == 3 && parts[0].equals(me) && parts[1].equals("objects")) {
            for (JSONObject object : sObjects.values()) {
                if (parts[2].equals(object.optString("type"))) {
                    items.add(object);
                }
            }
        } else {
            return null;
        }
        return new JSONObject().put("data", new JSONArray(items));
    }

    private static JSONObject post(String me, String[] parts, JSONObject params) throws JSONException {
        if (parts.length == 2 && parts[0].equals(me) && parts[1].equals("scores")) {
            sScores.put(me, Integer.parseInt(params.getString("score").trim()));
            return new JSONObject().put("success", true);
        }
        if (parts.length == 3 && parts[0].equals(me) && parts[1].equals("objects")) {
            JSONObject object = objectParam(params);
            String id = nextId();
            object.put("id", id);
            if (!object.has("type")) {
                object.put("type", parts[2]);
            }
            object.put("created_time", now());
            sObjects.put(id, object);
            return new JSONObject().put("id", id);
        }
        if (parts.length == 2 && parts[0].equals(me) && parts[1].equals("apprequests")) {
            String requestId = nextId();
            JSONArray to = new JSONArray();
            for (String recipient : params.optString("to").split(",")) {
                if (recipient.trim().length() == 0) {
                    continue;
                }
                JSONObject request = new JSONObject();
                request.put("id", requestId + "_" + recipient.trim());
                request.put("application", new JSONObject().put("id",
                        System.getProperty("standin.facebook.appId", "100000000000000")));
                request.put("from", user(me));
                request.put("to", user(recipient.trim()));
                request.put("message", params.optString("message"));
                request.put("data", params.optString("data"));
                request.put("created_time", now());
                sRequests.put(request.getString("id"), request);
                to.put(recipient.trim());
            }
            if (to.length() == 0) {
                throw new JSONException("no recipient in \"to\"");
            }
            return new JSONObject().put("request", requestId).put("to", to);
        }
        if (parts.length == 1 && sObjects.containsKey(parts[0])) {
            JSONObject target = sObjects.get(parts[0]);
            JSONObject changes = objectParam(params);
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("id")) {
                    target.put(key, changes.get(key));
                }
            }
            target.put("updated_time", now());
            return new JSONObject().put("success", true);
        }
        return null;
    }

    private static JSONObject delete(String[] parts) throws JSONException {
        if (parts.length == 1 && (sObjects.remove(parts[0]) != null || sRequests.remove(parts[0]) != null)) {
            return new JSONObject().put("success", true);
        }
        return null;
    }

    /** The posted open-graph object: the "object" parameter (JSON object or JSON text) or else all parameters. */
    private static JSONObject objectParam(JSONObject params) throws JSONException {
        Object object = params.opt("object");
        if (object instanceof JSONObject) {
            return new JSONObject(object.toString());
        }
        if (object instanceof String) {
            return new JSONObject((String) object);
        }
        return new JSONObject(params.toString());
    }

    private static JSONObject user(String id) throws JSONException {
        String name = nameOf(id);
        return new JSONObject().put("id", id).put("name", name).put("first_name", name.trim().split("\\s+")[0]);
    }

    private static JSONObject score(String userId, int score) throws JSONException {
        return new JSONObject().put("user", user(userId)).put("score", score);
    }

    private static String nextId() {
        return String.valueOf(sNextId++);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
