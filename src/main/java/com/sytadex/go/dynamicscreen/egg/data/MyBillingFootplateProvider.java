/*
 * Serves a fixed set of keys from a private SharedPreferences file as a one-row cursor with one
 * column per entry of preferenceKeys, and stores incoming values back into that file. Each value
 * is saved under its key name plus "_key". query ignores the uri, projection, selection and sort
 * order. delete and update change nothing and return 0, and insert returns null instead of a row
 * uri. The preferences file name is the same one MyBillingProvider uses.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.sytadex.go.dynamicscreen.egg.game.crypt.XorCipher;

public class MyBillingFootplateProvider extends ContentProvider {

    private final String prefsName = "com.sytadex.go.dynamicscreen.egg.bilingdate";
    public static final Uri billingUri = Uri
            .parse("content://com.sytadex.go.dynamicscreen.egg.util.setting.billingprovider");
    /**
     * The order of this array fixes both the cursor's column order and the index each value takes
     * in the row built by query.
     */
    public static final String preferenceKeys[] = new String[] { "f_best_c_0", "f_best_c_1", "f_best_c_2",
            "f_best_c_3", "f_best_c_4", "f_best_c_5", "f_best_c_6", "f_best_c_7", "f_best_c_8", "f_best_c_9",
            "f_best_a_0", "f_best_a_1", "f_best_a_2", "f_best_a_3", "f_best_a_4", "f_best_a_5", "f_best_a_6",
            "f_best_a_7", "f_best_a_8", "f_best_a_9", "f_best_z_0", "f_best_z_1", "f_best_z_2", "f_best_z_3",
            "f_best_z_4", "f_best_z_5", "f_best_z_6", "f_best_z_7", "f_best_z_8", "f_best_z_9", "classic_score",
            "arcade_score", "zen_score", "tools_num", "sound_switch", "upload_time_19", "upload_time_41",
            "free_props_play_time", "free_props_for_share", "n_game", "n_classic_mode", "n_arcade_mode",
            "n_zen_mode", "g_game", "g_classic_mode", "g_arcade_mode", "g_zen_mode", };

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SharedPreferences sp = getContext().getApplicationContext().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

        // The first column falls back to a different default than the rest. Every other missing
        // key falls back to the same XorCipher.encrypt result for "0", so readers get an encoded
        // value rather than an empty one.
        Object[] keyObjects = new Object[preferenceKeys.length];
        keyObjects[0] = sp.getString(preferenceKeys[0] + "_key", "");

        for (int i = 1; i < preferenceKeys.length; i++) {
            if (i == 33) {
                keyObjects[i] = sp.getString(preferenceKeys[i] + "_key", XorCipher.encrypt("0", "qwesddsfcvgty"));
            } else {
                keyObjects[i] = sp.getString(preferenceKeys[i] + "_key", XorCipher.encrypt("0", "qwesddsfcvgty"));
            }
        }

        return buildCursor(keyObjects);
    }

    /**
     * The row array must have exactly one entry per column; query guarantees this by sizing it
     * from preferenceKeys.
     */
    private MatrixCursor buildCursor(Object[] keyObjects) {
        // 构建查询数据游标
        MatrixCursor cursor = new MatrixCursor(preferenceKeys);
        // 添加数据
        cursor.addRow(keyObjects);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Context context = getContext().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Editor et = sp.edit();
        // Only keys listed in preferenceKeys are copied, and only when present in values. Each
        // value is cast to String, so a non-string value throws ClassCastException. commit writes
        // synchronously before insert returns.
        for (String key : preferenceKeys) {
            if (values.get(key) != null) {
                et.putString(key + "_key", (String) values.get(key));
            }
        }
        et.commit();

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
