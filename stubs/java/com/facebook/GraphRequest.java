/* Stand-in for the Facebook SDK (not the real SDK): a Graph API request answered by the in-memory LocalGraph, no
 * network. executeAndWait answers on the calling thread (and calls the callback there); executeAsync answers later
 * on the main looper. */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike the real GraphRequest, no request here makes a network call, so executeAndWait also works
 * on the main thread, where the real SDK's network call fails under Android's main-thread rule.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private Bundle mParameters;
    private JSONObject mGraphObject;
    private Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this(accessToken, graphPath, parameters, httpMethod, null);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters;
        mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        mCallback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, callback == null ? null : new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, callback == null ? null : new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONArray(), response);
            }
        });
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject,
            Callback callback) {
        GraphRequest request = new GraphRequest(accessToken, graphPath, null, HttpMethod.POST, callback);
        request.mGraphObject = graphObject;
        return request;
    }

    public static GraphRequestAsyncTask executeBatchAsync(GraphRequest... requests) {
        return new GraphRequestBatch(requests).executeAsync();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = LocalGraph.answer(mAccessToken, mGraphPath, mParameters, mGraphObject, mHttpMethod);
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
        return response;
    }

    public GraphRequestAsyncTask executeAsync() {
        // The real SDK sends the batch from a background thread, but here the local answer is also
        // worked out on the main looper, in the same step that runs the callbacks.
        return executeBatchAsync(this);
    }
}
