package com.tortetix.gamesdk.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's registration with the game SDK, from the application's meta-data in the manifest.
 */
public class ManifestConfig {

    /**
     * {client id, client secret, Play billing RSA public key}; a value that is not there is "".
     */
    public static String[] readAppConfig(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        return new String[]{
                value(metaData, "gomo_game_app_clientid"),
                value(metaData, "gomo_game_app_secret"),
                value(metaData, "gomo_game_rsa_publicKey")};
    }

    private static String value(Bundle metaData, String name) {
        Object value = metaData != null ? metaData.get(name) : null;
        return value != null ? String.valueOf(value) : "";
    }
}
