/* Stand-in for the Facebook SDK (not the real SDK): the answer of the in-memory graph to one GraphRequest.
 * For list answers ({"data": [...]}) getJSONArray() gives the "data" array as well. */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;
    private final JSONArray mJSONArray;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject object, FacebookRequestError error) {
        mJSONObject = object;
        mJSONArray = object == null ? null : object.optJSONArray("data");
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public JSONArray getJSONArray() {
        return mJSONArray;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + mJSONObject + ", error: " + mError + "}";
    }
}
