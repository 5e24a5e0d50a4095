/*
 * Records in the private "activate_theme" preferences whether activation, apply and install
 * statistics still wait to be uploaded, with one boolean key for each kind. The keys are the same
 * strings StatsUploader.uploadStats matches, so it can clear a flag after a successful upload.
 */
package com.sytadex.go.dynamicscreen.egg.core;

import android.content.Context;
import android.content.SharedPreferences;

public class StatsPrefs {
    public static void setActivateUnsend(Context context, boolean b) { // 保存是否有未上传的激活数据, false-没有
        SharedPreferences pres = context.getSharedPreferences("activate_theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pres.edit();
        edit.putBoolean("is_statistics_activate_unsend", b);
        // commit() writes synchronously before returning, so the flag is on disk even if the
        // process ends right after; its boolean result is ignored.
        edit.commit();
    }
    
    public static void setApplyUnsend(Context context, boolean b) { // 保存是否有未上传的应用数据, false-没有
        SharedPreferences pres = context.getSharedPreferences("activate_theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pres.edit();
        edit.putBoolean("is_statistics_apply_unsend", b);
        edit.commit();
    }
    
    public static void setDriveInstallUnsend(Context context, boolean b) { // 保存是否有未上传的安装数据, false-没有
        SharedPreferences pres = context.getSharedPreferences("activate_theme", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pres.edit();
        edit.putBoolean("is_statistics_drive_install_unsend", b);
        edit.commit();
    }
}
