/*
 * Receives a JSON response on success, or the exception on error.
 */
package com.sytadex.go.dynamicscreen.egg.callback;

import org.json.JSONObject;

/**
 * Json回调接口
 */
public interface JsonCallback {
	void onError(Exception e);

	void onSuccess(JSONObject response);
}
