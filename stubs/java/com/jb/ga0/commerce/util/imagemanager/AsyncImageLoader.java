/* Working replacement for the maker's image loader: reads an image from a URL (HttpURLConnection, through
 * standin.StandinServer.route) or from a file, decodes it into a Bitmap scaled to an ImageScaleConfig. Loading runs
 * on a background thread; the result is passed to a SimpleImageLoadResultCallBack on the main thread. */
package com.jb.ga0.commerce.util.imagemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandinServer;

public class AsyncImageLoader {

    /** Target size; a side <= 0 is free. Unless fitXY, the bitmap keeps its aspect ratio inside the target. */
    public static class ImageScaleConfig {
        public int mWidth;
        public int mHeight;
        public boolean mFitXY;

        public ImageScaleConfig(int width, int height, boolean fitXY) {
            mWidth = width;
            mHeight = height;
            mFitXY = fitXY;
        }
    }

    /** Extra work on a loaded bitmap before it is handed out (for example rounding or tinting). */
    public interface IImageOperation {
        Bitmap operateBitmap(Bitmap bitmap);
    }

    /** Told on the main thread with the image url, the bitmap, and the url or path it was read from. */
    public static abstract class SimpleImageLoadResultCallBack {
        public abstract void imageLoadSuccess(String imgUrl, Bitmap bitmap, String imgPath);
    }

    /** Reads and decodes one image; null when it cannot be read. Runs on the calling thread. */
    static Bitmap load(String url, ImageScaleConfig config, IImageOperation operation) {
        if (url == null || url.length() == 0) {
            return null;
        }
        byte[] data;
        try {
            data = read(url);
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (config != null) {
            while ((config.mWidth > 0 || config.mHeight > 0)
                    && (config.mWidth <= 0 || opts.outWidth / (sample * 2) >= config.mWidth)
                    && (config.mHeight <= 0 || opts.outHeight / (sample * 2) >= config.mHeight)) {
                sample *= 2;
            }
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap != null && config != null) {
            bitmap = scale(bitmap, config);
        }
        if (bitmap != null && operation != null) {
            bitmap = operation.operateBitmap(bitmap);
        }
        return bitmap;
    }

    private static Bitmap scale(Bitmap bitmap, ImageScaleConfig config) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int tw;
        int th;
        if (config.mWidth > 0 && config.mHeight > 0) {
            if (config.mFitXY) {
                tw = config.mWidth;
                th = config.mHeight;
            } else {
                float s = Math.min((float) config.mWidth / w, (float) config.mHeight / h);
                tw = Math.round(w * s);
                th = Math.round(h * s);
            }
        } else if (config.mWidth > 0) {
            tw = config.mWidth;
            th = Math.round(h * (float) config.mWidth / w);
        } else if (config.mHeight > 0) {
            th = config.mHeight;
            tw = Math.round(w * (float) config.mHeight / h);
        } else {
            return bitmap;
        }
        if (tw <= 0 || th <= 0 || (tw == w && th == h)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, tw, th, true);
    }

    private static byte[] read(String url) throws IOException {
        InputStream in;
        HttpURLConnection conn = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            conn = (HttpURLConnection) new URL(StandinServer.route(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = conn.getInputStream();
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
