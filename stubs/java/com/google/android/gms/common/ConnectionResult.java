/* Stand-in for Google Play services (not the real library): the result code the program compares with. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
