/* Stand-in for the maker's statistics SDK (not the real SDK): its log switch, the locally made GO id, file creation. */
package com.sytadex.go.gostaticsdk.utiltool;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class UtilTool {
    private static volatile boolean sLog;

    public static void enableLog(boolean enable) {
        sLog = enable;
    }

    public static void log(String tag, String msg) {
        if (sLog) {
            Log.i(tag, msg);
        }
    }

    /** The user id the SDK makes once per install (a random 32-hex string) and keeps in its preferences. */
    public static synchronized String getGOId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("gostaticsdk", Context.MODE_PRIVATE);
        String goId = sp.getString("goid", null);
        if (goId == null) {
            goId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("goid", goId).commit();
        }
        return goId;
    }

    /** Creates the file and its folders; an existing file is kept when append is true and made empty otherwise. */
    public static File createNewFile(String path, boolean append) throws IOException {
        File file = new File(path);
        if (file.exists() && !append) {
            file.delete();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
