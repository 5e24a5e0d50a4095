/* Stand-in for Google Play services (not the real library): the stand-ins here are always present, so the
 * availability check answers SUCCESS. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
