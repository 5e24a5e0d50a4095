/* Stand-in for Google Play services (not the real library): the checked error of a missing Play services. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
