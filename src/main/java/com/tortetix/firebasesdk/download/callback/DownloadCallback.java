package com.tortetix.firebasesdk.download.callback;

/**
 * Outcome of an ImageDownloader.download, on the download's thread: the bytes written, an HTTP status that is not
 * OK, or the exception that stopped it.
 */
public interface DownloadCallback {
    void downLoadFinish(int size);

    void downLoadError(int code);

    void downLoadError(Exception e);
}
