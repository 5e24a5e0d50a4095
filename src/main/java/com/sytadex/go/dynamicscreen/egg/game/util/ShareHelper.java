/*
 * Writes a bitmap as a JPEG into the DCIM folder of external storage and builds a share intent
 * around it. createShareIntent saves the image to the fixed shareImagePath and reads the title,
 * text and URL from string resources. It stores them through ShareIntents.setShareData and then
 * asks ShareIntents.getShareIntent for an intent that attaches the file at the same path.
 * setShareData must run before getShareIntent so the intent carries the text. One instance is
 * kept, holding the Context from the first getInstance call.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {

	/**
	 * Built once at class load from the external storage root, giving a path such as root/DCIM/
	 * with a trailing separator.
	 */
	public static final String dcimDir = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "DCIM"
			+ File.separator;
	/**
	 * Every share overwrites this one file, and ShareIntents attaches it only if it exists when
	 * the intent is built.
	 */
	public static final String shareImagePath = dcimDir
			+ "Pululu_Tabtab_share.jpg";
	private static ShareHelper instance = null;
	private Context context;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances; later calls ignore
	 * their context argument.
	 */
	public static synchronized ShareHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ShareHelper(context);
		}
		return instance;
	}

	private ShareHelper(Context context) {
		this.context = context;
	}

	public Intent createShareIntent(Bitmap image, String petName) {
		saveShareBitmap(image);

		String shareTitle = context.getResources().getString(
				R.string.share_title);
		// The petName argument replaces every "XXX" in the resource text, then the name stored in
		// PetStateStore and a space are appended.
		String shareContent = context.getResources()
				.getString(R.string.share_content_taptap)
				.replace("XXX", petName)
				+ PetStateStore.getInstance(GameHelper.getContext()).getPetName() + " ";
		String shareUrl = context.getResources().getString(R.string.share_url);
		ShareIntents.setShareData(context, shareTitle, shareContent, shareUrl);
		return ShareIntents.getShareIntent(context, shareImagePath);
	}

	public boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	public String saveShareBitmap(Bitmap image) {
		// Returns the string "null" when storage is not mounted or the bitmap is null or recycled,
		// whereas saveBitmap itself returns a Java null on failure.
		String path = "null";
		if (isExternalStorageMounted() && image != null && !image.isRecycled()) {
			path = saveBitmap(image, shareImagePath);
		}
		return path;
	}

	/**
	 * Creates the file if absent, writes it as JPEG at quality 85, and returns the absolute path
	 * only once flush succeeds; every error is printed and leaves the result null.
	 */
	public String saveBitmap(Bitmap bitmap, String filePath) {
		File file = null;
		String savedPath = null;
		try {
			file = new File(filePath);
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// isFile is false when creation failed or the path names a directory, so nothing is
		// written then.
		if (file != null && file.isFile()) {
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (output != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
				try {
					output.flush();
					savedPath = file.getAbsoluteFile().toString();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Close is attempted even when flush failed, so the stream is released on both
					// paths.
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return savedPath;
	}

}
