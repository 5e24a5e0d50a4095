/*
 * Holds a cached name and two flags as public static fields, shared process-wide without
 * synchronization.
 */
package com.sytadex.go.dynamicscreen.egg.core;

public class StatusFlags {
    public static String cachedName = "";
    public static boolean initialized = false;
    public static boolean ready = false;
}
