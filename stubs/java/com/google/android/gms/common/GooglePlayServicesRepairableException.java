/* Stand-in for Google Play services (not the real library): the checked error of a Play services the user can
 * repair. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
