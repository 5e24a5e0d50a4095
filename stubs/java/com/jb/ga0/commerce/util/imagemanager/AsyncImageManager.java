/* Working replacement for the maker's image manager: loads images through AsyncImageLoader on background threads,
 * keeps the bitmaps in a memory cache per group, and either calls back or sets them on an ImageView (the latest
 * url asked for a view wins). */
package com.jb.ga0.commerce.util.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class AsyncImageManager {
    private static AsyncImageManager sInstance;

    private final Map<String, LruCache<String, Bitmap>> mGroups = new HashMap<String, LruCache<String, Bitmap>>();
    private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();

    private AsyncImageManager() {
    }

    public static synchronized AsyncImageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageManager();
        }
        return sInstance;
    }

    /** Loads the image (from the group's cache when there) and calls back on the main thread; nothing on failure. */
    public void loadImage(final String group, final String url, final AsyncImageLoader.ImageScaleConfig config,
            final AsyncImageLoader.IImageOperation operation,
            final AsyncImageLoader.SimpleImageLoadResultCallBack callBack) {
        if (url == null || url.length() == 0) {
            return;
        }
        final String key = key(url, config) + (operation != null ? "#" + operation.getClass().getName() : "");
        final Bitmap cached = cache(group).get(key);
        if (cached != null) {
            CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.imageLoadSuccess(url, cached, url);
                    }
                }
            });
            return;
        }
        CustomThreadExecutorProxy.getInstance().runOnAsyncThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = AsyncImageLoader.load(url, config, operation);
                if (bitmap == null) {
                    return;
                }
                cache(group).put(key, bitmap);
                CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.imageLoadSuccess(url, bitmap, url);
                        }
                    }
                });
            }
        });
    }

    /** Loads the image and shows it on the view, unless another url was asked for that view meanwhile. */
    public void setImageView(final ImageView imageView, String group, final String url,
            AsyncImageLoader.ImageScaleConfig config, AsyncImageLoader.IImageOperation operation) {
        if (imageView == null) {
            return;
        }
        synchronized (mViewUrls) {
            mViewUrls.put(imageView, url);
        }
        loadImage(group, url, config, operation, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
            @Override
            public void imageLoadSuccess(String imgUrl, Bitmap bitmap, String imgPath) {
                String wanted;
                synchronized (mViewUrls) {
                    wanted = mViewUrls.get(imageView);
                }
                if (imgUrl.equals(wanted)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /** Drops the group's cached bitmaps. */
    public void clear(String group) {
        LruCache<String, Bitmap> cache;
        synchronized (mGroups) {
            cache = mGroups.remove(group != null ? group : "");
        }
        if (cache != null) {
            cache.evictAll();
        }
    }

    private LruCache<String, Bitmap> cache(String group) {
        String name = group != null ? group : "";
        synchronized (mGroups) {
            LruCache<String, Bitmap> cache = mGroups.get(name);
            if (cache == null) {
                cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };
                mGroups.put(name, cache);
            }
            return cache;
        }
    }

    private static String key(String url, AsyncImageLoader.ImageScaleConfig config) {
        return config == null ? url : url + "#" + config.mWidth + "x" + config.mHeight + (config.mFitXY ? "xy" : "");
    }
}
