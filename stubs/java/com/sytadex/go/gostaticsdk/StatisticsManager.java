/*
 * Stand-in for the maker's statistics SDK (not the real SDK): every upload is recorded as a row of
 * DataBaseHelper.TABLE_STATISTICS (real SQLite) and sent nowhere.
 */
package com.sytadex.go.gostaticsdk;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.sytadex.go.gostaticsdk.beans.OptionBean;
import com.sytadex.go.gostaticsdk.database.DataBaseHelper;
import com.sytadex.go.gostaticsdk.utiltool.UtilTool;

public class StatisticsManager {
    private static final String TAG = "StatisticsManager";

    private static StatisticsManager sInstance;
    private static String sPackageName;
    private static String sDeviceId;
    private static String sAuthority;

    private final Context mContext;
    private final DataBaseHelper mDbHelper;

    private StatisticsManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDbHelper = new DataBaseHelper(mContext);
    }

    /** The provider authority is used to record rows when a provider is registered under it. */
    public static void initBasicInfo(String packageName, String deviceId, String authority) {
        sPackageName = packageName;
        sDeviceId = deviceId;
        sAuthority = authority;
        UtilTool.log(TAG, "initBasicInfo " + packageName + " " + deviceId + " " + authority);
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager(context);
        }
        return sInstance;
    }

    public static String getGOID(Context context) {
        return UtilTool.getGOId(context);
    }

    public void enableLog(boolean enable) {
        UtilTool.enableLog(enable);
    }

    /** A whole protocol line ("27||..."), recorded with funid 0. */
    public void upLoadStaticData(String data) {
        record(0, 0, data, null, null);
    }

    public void uploadStaticData(int funId, int optType, String data, OnInsertDBListener listener) {
        record(funId, optType, data, listener, null);
    }

    public void uploadStaticDataForOptions(int funId, int optType, String data, OnInsertDBListener listener,
            OptionBean... options) {
        record(funId, optType, data, listener, options);
    }

    private void record(int funId, int optType, String data, OnInsertDBListener listener, OptionBean[] options) {
        ContentValues values = new ContentValues();
        values.put("funid", funId);
        values.put("opttype", optType);
        values.put("data", data);
        if (options != null) {
            StringBuilder sb = new StringBuilder();
            for (OptionBean option : options) {
                sb.append(sb.length() > 0 ? ";" : "").append(option);
            }
            values.put("options", sb.toString());
        }
        values.put("time", System.currentTimeMillis());
        boolean recorded = false;
        try {
            if (sAuthority != null
                    && mContext.getPackageManager().resolveContentProvider(sAuthority, 0) != null) {
                Uri uri = new Uri.Builder().scheme("content").authority(sAuthority).appendPath("data").build();
                recorded = mContext.getContentResolver().insert(uri, values) != null;
            }
            if (!recorded) {
                recorded = mDbHelper.insert(DataBaseHelper.TABLE_STATISTICS, values) > 0;
            }
        } catch (Exception e) {
            UtilTool.log(TAG, "record failed: " + e);
        }
        UtilTool.log(TAG, "recorded=" + recorded + " " + values);
        if (recorded && listener != null) {
            listener.onInsertToDBFinish();
        }
    }
}
