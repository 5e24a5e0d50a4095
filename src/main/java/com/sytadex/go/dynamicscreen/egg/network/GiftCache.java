package com.sytadex.go.dynamicscreen.egg.network;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent store of the gifts that arrive by push: a JSON array of gift objects, plus a "new
 * gift" flag ("true" while a pushed gift waits to be seen, "" otherwise).
 */
public class GiftCache {
	private static final String PREFS_NAME = "egg_push_gift_cache";
	private static final String KEY_GIFTS = "gifts";
	private static final String KEY_NEW_FLAG = "new_flag";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the stored JSON array text, or "" when no gift is stored.
	 */
	public static synchronized String readGift(Context context) {
		return prefs(context).getString(KEY_GIFTS, "");
	}

	/**
	 * Adds one gift (a JSON object's text) to the end of the stored array. Text that is not a JSON
	 * object is dropped.
	 */
	public static synchronized void appendGift(Context context, String gift) {
		JSONArray gifts;
		try {
			String stored = readGift(context);
			gifts = stored.isEmpty() ? new JSONArray() : new JSONArray(stored);
		} catch (JSONException e) {
			gifts = new JSONArray();
		}
		try {
			gifts.put(new JSONObject(gift));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		saveGift(context, gifts);
	}

	/**
	 * Replaces the stored gifts with this array.
	 */
	public static synchronized void saveGift(Context context, JSONArray gifts) {
		prefs(context).edit().putString(KEY_GIFTS, gifts == null ? "" : gifts.toString()).commit();
	}

	/**
	 * Empties the store once its gifts are taken: the gifts and the new flag.
	 */
	public static synchronized void resetGift(Context context) {
		clearGift(context);
		clearNewFlag(context);
	}

	public static synchronized void clearGift(Context context) {
		prefs(context).edit().remove(KEY_GIFTS).commit();
	}

	public static void setNewFlag(Context context) {
		prefs(context).edit().putString(KEY_NEW_FLAG, "true").commit();
	}

	public static String readNewFlag(Context context) {
		return prefs(context).getString(KEY_NEW_FLAG, "");
	}

	public static void clearNewFlag(Context context) {
		prefs(context).edit().remove(KEY_NEW_FLAG).commit();
	}
}
