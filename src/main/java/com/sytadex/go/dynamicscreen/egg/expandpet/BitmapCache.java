/*
 * Loads images from external storage by a path relative to the storage root and keeps them in a
 * map of soft references keyed by that path. Repeated requests for the same path return the same
 * bitmap until the garbage collector clears it, after which the file is decoded again. One shared
 * instance is created lazily by a synchronized accessor.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 动态屏 缓存单元
 */
public class BitmapCache {

	/** 软引用列表 */
	private HashMap<String, SoftReference<Bitmap>> bitmapSoftRefs;
	/** 图片路径记录 */
	private HashMap<String, String> bitmapPaths;

	/**
	 * Created on the first getInstance call and shared by every caller afterwards.
	 */
	private static BitmapCache instance;

	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/** 构造函数 */
	private BitmapCache() {
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;

		bitmapSoftRefs = new HashMap<String, SoftReference<Bitmap>>(50);
		bitmapPaths = new HashMap<String, String>(50);
	}

	/**
	 * <br>
	 * 功能简述: 获取单例对象 <br>
	 * 功能详细描述: <br>
	 * 注意:
	 * 
	 * @return
	 */
	public static synchronized BitmapCache getInstance() {
		// Synchronized so that two threads calling at once cannot each build a separate instance.
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * <br>
	 * 功能简述: 获取图片 <br>
	 * 功能详细描述: 先从缓存中查找，缓存中没有则放入缓存 <br>
	 * 注意:
	 * 
	 * @param relativePath
	 * @return
	 */
	public Bitmap getBitmap(String relativePath) {
		if (relativePath == null) {
			return null;
		}
		Bitmap result = null;

		SoftReference<Bitmap> bitmapRef = bitmapSoftRefs.get(relativePath);

		// A hit needs both a map entry and a referent not yet cleared; a cleared soft reference
		// falls through to a reload, and the new entry replaces the old one.
		if (bitmapRef != null && (result = bitmapRef.get()) != null) {
			// 在缓存中查找到图片
		} else {
			// 缓存中没有则将图片加入缓存
			try {
				// The path is appended directly to the root, so it must begin with a separator, as
				// in "/Pululu/Item/1/item_icon.png".
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
				File f = new File(root + relativePath);
				if (f.exists()) {
					result = BitmapFactory.decodeFile(root + relativePath);
					if (result != null) {
						bitmapSoftRefs.put(relativePath, new SoftReference<Bitmap>(result));
						bitmapPaths.put(result.toString(), relativePath);
					}
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
		// Null when the path is null, the file is missing, decodeFile returns null, or any error
		// is swallowed; none of these is cached, so the next call tries again.
		return result;
	}
}
