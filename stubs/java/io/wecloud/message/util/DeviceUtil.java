/* Stand-in for the WeCloud push SDK's DeviceUtil (not the real SDK): the device id is the plain
 * Settings.Secure.ANDROID_ID, or "0" when the device has none. */
package io.wecloud.message.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.isEmpty() ? "0" : id;
    }
}
