/* Stand-in for the WeCloud push SDK's GoIdHelper (not the real SDK): the client id is the setting
 * "standin.wecloud.goId", by default the device id (DeviceUtil.getDeviceId). */
package io.wecloud.message.util;

import android.content.Context;

public final class GoIdHelper {
    private GoIdHelper() {
    }

    public static String getGoId(Context context) {
        String goId = System.getProperty("standin.wecloud.goId");
        return goId != null ? goId : DeviceUtil.getDeviceId(context);
    }
}
