/* Working replacement for the tortetix HTTP library's DNS setting (not the real library): name lookup is left to the system resolver. */
package com.tortetix.http.dns;

import com.tortetix.http.HttpLog;

import java.util.Arrays;

public class DnsManager {
    private static boolean sEnabled;
    private static String[] sHosts = new String[0];

    /** Keeps the setting and the hosts it names; requests resolve them through the system as usual. */
    public static synchronized void init(boolean enabled, String... hosts) {
        sEnabled = enabled;
        sHosts = hosts != null ? hosts.clone() : new String[0];
        HttpLog.d("DnsManager.init enabled=" + sEnabled + " hosts=" + Arrays.toString(sHosts));
    }
}
