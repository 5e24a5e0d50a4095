/*
 * Decodes raw Android resources into RGB_565 bitmaps and caches them by resource id behind soft
 * references. Under memory pressure the garbage collector may clear a cached bitmap, and the next
 * request then decodes it again. One process-wide instance is created lazily from the first
 * context given to getInstance. Lookups by name resolve the name to a raw resource id and then
 * take the id-based path.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class RawBitmapCache {
	private static RawBitmapCache instance;

	private Context context;

	private HashMap<String, Integer> resourceIdsByBitmap;
	private SparseArray<SoftReference<Bitmap>> bitmapRefs;
	private BitmapFactory.Options decodeOptions;

	private RawBitmapCache(Context c) {
		context = c;

		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		bitmapRefs = new SparseArray<SoftReference<Bitmap>>(50);
		resourceIdsByBitmap = new HashMap<String, Integer>(50);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The context from that
	 * first call is kept, and contexts passed later are ignored.
	 */
	public static synchronized RawBitmapCache getInstance(Context c) {
		if (instance == null) {
			instance = new RawBitmapCache(c);
		}
		return instance;
	}

	public Bitmap getBitmap(int resourceId) {
		return getBitmap(resourceId, false);
	}

	public Bitmap getBitmap(int resourceId, boolean needScale) {
		Bitmap result = null;
		// A cached entry is returned only while its soft reference still holds a bitmap. A cleared
		// reference falls through to a fresh decode, which replaces the entry.
		SoftReference<Bitmap> ref = bitmapRefs.get(resourceId);
		if (ref != null) {
			result = ref.get();
			if (result != null) {
				return result;
			}
		}
		try {
			result = decodeResource(context.getResources(), resourceId);
			if (result != null) {
				// The scaled copy is what gets cached, keyed only by id, so a later unscaled
				// request for the same id returns the scaled bitmap.
				if (needScale) {
					result = Bitmap.createScaledBitmap(result,
							GameHelper.screenWidth, GameHelper.screenHeight,
							true);
				}
				bitmapRefs.put(resourceId, new SoftReference<Bitmap>(result));
				resourceIdsByBitmap.put(result.toString(), resourceId);
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
		// Decode errors are swallowed, so the result is null. If only scaling fails, the unscaled
		// decoded bitmap is returned but not cached.
		return result;
	}

	public Bitmap getBitmap(String fName) {
		return getBitmap(fName, false);
	}

	public Bitmap getBitmap(String fName, boolean needScale) {
		Bitmap result = null;
		if (fName != null && context != null) {
			// getIdentifier returns 0 for an unknown name, so the resId > 0 check makes such names
			// yield null.
			int resId = context.getResources().getIdentifier(fName, "raw",
					"com.sytadex.go.dynamicscreen.egg");
			if (resId > 0) {
				result = getBitmap(resId, needScale);
			}
		}
		return result;
	}

	private Bitmap decodeResource(Resources resources, int resId) {
		InputStream in = resources.openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in, null, decodeOptions);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
