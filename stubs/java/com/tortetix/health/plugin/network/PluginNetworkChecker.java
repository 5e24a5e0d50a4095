/* Working replacement for the health plugin's network check, run for a push message: reads the device's
 * connectivity state and, when the message content is an http(s) URL, requests it for real (through
 * standin.StandinServer.route) and logs the outcome. */
package com.tortetix.health.plugin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortetix.health.plugin.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandinServer;

public class PluginNetworkChecker {
    private static final int TIMEOUT_MS = 10000;

    private final Context mContext;
    private final int mMessageId;
    private final String mContent;

    /** messageId: the push message's id; content: the message's plugin content, the URL to check. */
    public PluginNetworkChecker(Context context, int messageId, String content) {
        mContext = context;
        mMessageId = messageId;
        mContent = content;
    }

    /** Runs the check on the calling thread (it does network I/O, so not on the main thread). */
    public void check() {
        Logger.log("network check " + mMessageId + ": " + connectivity());
        String url = mContent == null ? "" : mContent.trim();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Logger.log("network check " + mMessageId + ": no URL to request in \"" + mContent + "\"");
            return;
        }
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(StandinServer.route(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            long bytes = 0;
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes += n;
                }
                in.close();
            }
            Logger.log("network check " + mMessageId + ": GET " + url + " -> HTTP " + code + ", " + bytes + " bytes in "
                    + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            Logger.log("network check " + mMessageId + ": GET " + url + " failed after "
                    + (System.currentTimeMillis() - start) + " ms: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String connectivity() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null) {
                return "no active network";
            }
            return info.getTypeName() + (info.isConnected() ? " connected" : " not connected");
        } catch (SecurityException e) {
            return "network state unknown (" + e.getMessage() + ")";
        }
    }
}
