package com.tortetix.firebasesdk.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Whether the device has a network interface up besides loopback; needs no context.
 */
public class NetworkCheck {

    public static boolean isNetworkAvailable() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error("network interfaces: " + e);
        }
        return false;
    }
}
