/*
 * Loads images from the raw resources by name, decodes each once and keeps it behind a soft
 * reference so repeated requests share one Bitmap. One process-wide instance is built from the
 * first Context passed to getInstance, and later contexts are ignored. getBitmap checks the map
 * first and decodes again only when the entry is missing or the garbage collector has cleared its
 * reference. clear recycles every live bitmap, so code that holds old bitmaps must check
 * isRecycled and ask again, as the drawing code does.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;

public class BitmapCache {

	/**
	 * Maps each name to its bitmap; soft references let the VM reclaim pixels under memory
	 * pressure even though the map still holds an entry.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapMap;
	/**
	 * Reverse lookup from a bitmap's toString to the name it was loaded under.
	 */
	private HashMap<String, String> keyMap;
	private Context context;
	private BitmapFactory.Options decodeOptions;

	private static BitmapCache instance;

	/**
	 * 获取Bitmap缓存实例
	 */
	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCache(context);
		}
		return instance;
	}

	private BitmapCache(Context context) {
		this.context = context;
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and drops alpha, halving decode memory.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		bitmapMap = new HashMap<String, SoftReference<Bitmap>>(50);
		keyMap = new HashMap<String, String>(50);
	}

	/**
	 * 释放所有Bitmap
	 */
	public void clear() {
		if (bitmapMap != null) {
			Collection<SoftReference<Bitmap>> bitmapRefs = bitmapMap.values();
			for (SoftReference<Bitmap> ref : bitmapRefs) {
				if (ref != null) {
					Bitmap bitmap = ref.get();
					// Bitmaps that are already recycled are skipped; only live ones are recycled
					// here.
					if (bitmap != null && bitmap.isRecycled() == false) {
						bitmap.recycle();
					}
				}
			}
			bitmapMap.clear();
		}
		if (keyMap != null) {
			keyMap.clear();
		}
	}

	/**
	 * 获取一个Bitmap
	 */
	public Bitmap getBitmap(String imageName) {
		if (imageName == null) {
			return null;
		}
		if (context == null) {
			return null;
		}
		Bitmap returnBitmap = null;
		SoftReference<Bitmap> ref = bitmapMap.get(imageName);
		if (ref != null) {
			returnBitmap = ref.get();
			if (returnBitmap != null) {
				return returnBitmap;
			}
		}
		
		// A zero id from getIdentifier makes openRawResource throw NotFoundException. That error
		// and out-of-memory errors are caught and printed, and null is returned when decoding
		// never completed.
		try {
			Resources res = context.getResources();
			int resId = res.getIdentifier(imageName, "raw", "com.sytadex.go.dynamicscreen.egg");
			returnBitmap = decodeResource(res, resId);
			bitmapMap.put(imageName, new SoftReference<Bitmap>(returnBitmap));
			keyMap.put(returnBitmap.toString(), imageName);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnBitmap;
	}

	private Bitmap decodeResource(Resources res, int id) {
		InputStream is;
		is = res.openRawResource(id);
		// The finally block closes the stream whether decoding returns or throws.
		try {
			return BitmapFactory.decodeStream(is, null, decodeOptions);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
