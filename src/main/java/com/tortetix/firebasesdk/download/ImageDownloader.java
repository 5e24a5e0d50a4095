/*
 * Fetches one URL over HTTP on a thread of its own and streams the body into the single file at
 * localPath. It reports the bytes written, or the failure, through the DownloadCallback on that
 * thread. A status other than 200 reports the code and writes nothing. Any exception, including a
 * bad URL or a failed connection, reports the exception.
 */
package com.tortetix.firebasesdk.download;

import android.os.Environment;

import com.tortetix.firebasesdk.download.callback.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a notification's image to one file on external storage (localPath), each download replacing the last,
 * on a thread of its own.
 */
public class ImageDownloader {
    public static String localPath = Environment.getExternalStorageDirectory() + "/firebasesdk/notification_image";

    private static final int TIMEOUT_MS = 15000;

    public static void download(final String url, final DownloadCallback callback) {
        new Thread("ImageDownloader") {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.downLoadError(code);
                        return;
                    }
                    // The class lock is held only while the file is written, so downloads connect
                    // in parallel but write one at a time, and the last to finish leaves its
                    // image.
                    synchronized (ImageDownloader.class) {
                        File file = new File(localPath);
                        file.getParentFile().mkdirs();
                        int size = 0;
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                                // Counts the bytes copied: for example, reads of 8192, 8192 and
                                // 100 bytes give 16484.
                                size += n;
                            }
                        }
                        callback.downLoadFinish(size);
                    }
                } catch (Exception e) {
                    // An exception during the copy leaves the file holding only the bytes written
                    // so far.
                    callback.downLoadError(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }
}
