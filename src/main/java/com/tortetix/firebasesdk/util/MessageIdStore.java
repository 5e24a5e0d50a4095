package com.tortetix.firebasesdk.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ids of the push messages received lately, kept as one comma-separated list, so a message delivered twice is
 * handled once.
 */
public class MessageIdStore {
    private static final String PREFS = "firebasesdk";
    private static final String KEY_IDS = "message_ids";

    public static ArrayList<String> getMessageIds(Context context) {
        String ids = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_IDS, "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(ids)) {
            list.addAll(Arrays.asList(ids.split(",")));
        }
        return list;
    }

    public static void saveMessageIds(Context context, String ids) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_IDS, ids).apply();
    }
}
