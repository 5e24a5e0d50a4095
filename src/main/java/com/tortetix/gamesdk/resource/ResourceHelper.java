package com.tortetix.gamesdk.resource;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks the SDK's resources up by name in the host app's package, so the SDK needs no R class of its own. A name
 * that is not there gives 0 (getString throws Resources.NotFoundException).
 */
public class ResourceHelper {
    private static ResourceHelper instance;

    private final Resources resources;
    private final String packageName;

    private ResourceHelper(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public static synchronized ResourceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceHelper(context.getApplicationContext());
        }
        return instance;
    }

    public int getLayoutId(String name) {
        return resources.getIdentifier(name, "layout", packageName);
    }

    public int getStyleId(String name) {
        return resources.getIdentifier(name, "style", packageName);
    }

    public int getId(String name) {
        return resources.getIdentifier(name, "id", packageName);
    }

    public String getString(String name) {
        return resources.getString(resources.getIdentifier(name, "string", packageName));
    }
}
