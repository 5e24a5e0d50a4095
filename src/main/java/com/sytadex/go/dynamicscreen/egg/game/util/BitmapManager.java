package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 功能描述: 图片管理器 同时管理内存里的Bitmap
 */
public class BitmapManager {

    private static BitmapManager instance = null;
    /**
     * 缩放时使用的canvas 单例
     */
    private static Canvas scratchCanvas = null;
    /** 宽度大小 */
    protected int maxWidth = 0; // 0 indicates no max.
    /** 高度大小 */
    protected int maxHeight = 0; // 0 indicates no max.

    /**
     * Entries are soft references keyed by the resource id as a string. bitmapKeys maps
     * bitmap.toString() back to that key.
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>(50);
    private HashMap<String, String> bitmapKeys = new HashMap<String, String>(50);

    private BitmapManager(Context act) {

    }

    public static synchronized BitmapManager getInstance(Context act) {
        if (instance == null) {
            instance = new BitmapManager(act);
        }

        return instance;
    }

    private static synchronized void resetInstance(){
        instance = null;
    }

    /**
     * 获取图片
     * 
     * @param res
     * @param resId
     *            图片资源ID
     * @return
     */
    public Bitmap getBitmap(Resources res, int resId) {
        Bitmap bitmap = null;
        if (res != null) {
            {
                // A maxWidth and maxHeight of 0 mean the image is decoded at full size.
                bitmap = loadBitmap(res, resId, maxWidth, maxHeight);
            }
        }
        return bitmap;
    }

    /**
     * 从资源文件中加载Bitmap并获得目标宽高的Bitmap
     * @param res resources
     * @param resId 资源Id
     * @param maxWidth 宽度
     * @param maxHeight 高度
     * @return
     */
    public Bitmap loadBitmap(Resources res, int resId, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        if (res != null) {
            try {
                bitmap = decodeSampled(res, resId, maxWidth, maxHeight);
            } catch (OutOfMemoryError e) {
                Log.e("BitmapManager", "OutOfMemoryError, resId:" + resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 缩放Bitmap
     *
     * @param res
     * @param resId
     * @param width
     *            缩小至宽度
     * @param height
     *            缩小至高度
     * @param filter
     *            是否过滤
     * @return
     */
    public Bitmap scaleBitmap(Resources res, int resId, int width, int height, boolean filter) {
        Bitmap newbitmap = null;
        Bitmap bitmap = getBitmap(res, resId);
        if (bitmap != null) {
            try {
                newbitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter);
            } catch (OutOfMemoryError me) {
                me.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Did we return the same bitmap?
            if (bitmap != newbitmap) {
                // The source is recycled only when a different bitmap came back. If scaling threw,
                // the source is still recycled and null is returned.
                BitmapManager.recycleBitmap(bitmap);
            }
        }
        return newbitmap;
    }

    /**
     * 缩放Bitmap（长宽均按照scale进行缩放）
     *
     * @param res
     * @param resId
     * @param scale
     *            缩放比例(原尺寸：缩放尺寸)
     * @return
     */
    public Bitmap getScaledBitmap(Resources res, int resId, float scale) {
        return getScaledBitmapXY(res, resId, scale, scale);
    }

    /**
     * 对Bitmap进行缩放
     *
     * @param res
     * @param resId
     * @param scaleX
     *            X轴方向缩放比例(原尺寸：缩放尺寸)
     * @param scaleY
     *            Y轴方向缩放比例(原尺寸：缩放尺寸)
     * @return
     */
    public Bitmap getScaledBitmapXY(Resources res, int resId, float scaleX, float scaleY) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeResource(res, resId, options);

        // For example, a 200x100 image at scale 0.5 becomes 100x50.
        return scaleBitmap(res, resId, (int) (options.outWidth * scaleX), (int) (options.outHeight * scaleY), true);
    }

    /**
     * 从资源文件中获得目标宽高的Bitmap
     * @param res resources
     * @param resId 资源Id
     * @param maxWidth 宽度
     * @param maxHeight 高度
     * @return
     */
    public Bitmap decodeSampled(Resources res, int resId, int maxWidth, int maxHeight) {
        if (res == null) {
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        int inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        if (bitmap != null) {
            // A later decode of the same resId replaces the entry without recycling the earlier
            // bitmap.
            cacheBitmap(String.valueOf(resId), bitmap);
        }
        return bitmap;
    }

    /**
     * 计算inSampleSize，用于压缩图片
     * @param options bitmapFactory.options
     * @param reqWidth 宽度
     * @param reqHeight 高度
     * @return sampleSize缩放的大小
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // No sampling happens when either requested size is 0 or the image already fits.
        if ((reqHeight > 0 && reqWidth > 0) && (height > reqHeight || width > reqWidth)) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should take
            // into account the total number of the pixels as well.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample further
            // down.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // For example, a 4000x1000 image requested at 500x500 starts at sample 2. 1,000,000
            // pixels is over the 500,000 cap, so the loop stops at 3. The decoder may round the
            // value down to a power of two.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * 缓存Bitmap
     * @param key
     * @param bitmap
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (bitmapCache != null) {
            bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
        }
        if (bitmapKeys != null) {
            // bitmap must not be null here.
            bitmapKeys.put(bitmap.toString(), key);
        }
    }

    public void clearCache() {
        // The singleton is dropped first, so the next getInstance builds a new manager. Every live
        // cached bitmap is then recycled, including any a caller still holds.
        BitmapManager.resetInstance();
        if (bitmapCache != null) {
            for (SoftReference<Bitmap> bom : bitmapCache.values()) {
                if (bom != null) {
                    Bitmap bitmap = bom.get();
                    if (bitmap != null) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            }
            bitmapCache.clear();
        }
        if (bitmapKeys != null) {
            bitmapKeys.clear();
        }
    }

    /**
     * 回收图片
     * @param bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Accepts null and already recycled bitmaps.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
