/* Working replacement for the maker's POST-request base: builds the post parameters (the JSON "data" holding the
 * subclass's head plus the request's own entries, with handle/shandle/pfunid) and reads the "result" status of an
 * answer. The request itself is sent by the caller's HTTP layer. */
package com.jb.ga0.commerce.util.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class GoHttpPostHandlerForNet {
    protected Context mContext;

    public GoHttpPostHandlerForNet(Context context) {
        mContext = context;
    }

    /** The "phead" object sent with every request. */
    protected abstract JSONObject createHead();

    protected HashMap<String, String> createPostParams(HashMap<String, Object> map, String funId) {
        JSONObject data = new JSONObject();
        try {
            data.put("phead", createHead());
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", data.toString());
        params.put("handle", "0");
        params.put("shandle", "0");
        params.put("pfunid", funId);
        return params;
    }

    /** Reads {"result":{"status":N}}; mStatus is -1 when the answer has none. */
    public static Result parseResult(JSONObject json) {
        Result result = new Result();
        JSONObject obj = json != null ? json.optJSONObject("result") : null;
        result.mStatus = obj != null ? obj.optInt("status", -1) : -1;
        return result;
    }

    public static class Result {
        public int mStatus;
    }
}
