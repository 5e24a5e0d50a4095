/*
 * Maps a numeric pet or item id to the bitmap drawn for one UI element. Item images, and pets
 * other than ids 1 and 2, are read through BitmapCache from per-id folders under "/Pululu/" on
 * external storage. Pets 1 and 2 instead use named bitmaps from RawBitmapCache. Most methods
 * replace a null result with a named default from RawBitmapCache, but getItemIcon and
 * getPetDexInfoAvatar have no fallback and can return null.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet;

import android.graphics.Bitmap;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.RawBitmapCache;

/**
 * 动态屏 宠物位图提供者
 */
public class PetBitmapProvider {
	/**
	 * Created on the first getInstance call; the private constructor leaves that accessor as the
	 * only way to obtain one.
	 */
	private static PetBitmapProvider instance;

	public static PetBitmapProvider getInstance() {
		if (instance == null) {
			instance = new PetBitmapProvider();
		}
		return instance;
	}

	private PetBitmapProvider() {
	}

	/**
	 * For id 7 this reads "/Pululu/Item/7/item_icon.png" and returns null if that file is absent
	 * or cannot be decoded.
	 */
	public Bitmap getItemIcon(int id) {
		// /Pululu/Item/1/item_icon.png
		String path = "/Pululu/Item/" + id + "/item_icon.png";
		Bitmap bmp = BitmapCache.getInstance().getBitmap(path);
		return bmp;
	}

	public Bitmap getItemMergeSelectFrame(int id) {
		// /Pululu/Item/1/item_merge_select_frame.png
		String path = "/Pululu/Item/" + id + "/item_merge_select_frame.png";
		Bitmap bmp = BitmapCache.getInstance().getBitmap(path);
		// A missing per-item frame falls back to the same default frame that
		// getPetMergeSelectFrame uses.
		if (bmp == null) {
			bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("item_merge_select_frame_default");
		}

		return bmp;
	}

	public Bitmap getPetMergeSelectFrame(int id) {
		Bitmap bmp;
		// Ids 1 and 2 come from RawBitmapCache; every other id, including 0 and negatives, is
		// looked up under "/Pululu/PetDex/<id>/".
		switch (id) {
			case 1 :
				bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("pet_merge_select_frame_1");
				break;
			case 2 :
				bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("pet_merge_select_frame_2");
				break;
			default :
				// /Pululu/PetDex/1/ex_pet_merge_select_frame.png
				String path = "/Pululu/PetDex/" + id + "/ex_pet_merge_select_frame.png";
				bmp = BitmapCache.getInstance().getBitmap(path);
				break;
		}
		// This check also covers a null from RawBitmapCache for ids 1 and 2, so every branch ends
		// on the shared item frame default.
		if (bmp == null) {
			bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("item_merge_select_frame_default");
		}

		return bmp;
	}

	/**
	 * Unlike the other pet lookups, a null here is returned as is.
	 */
	public Bitmap getPetDexInfoAvatar(int id) {
		Bitmap bmp;
		switch (id) {
			case 1 :
				bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("pet_dex_info_avatar_1");
				break;
			case 2 :
				bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("pet_dex_info_avatar_2");
				break;
			default :
				// /Pululu/PetDex/1/ex_pet_dex_info_avatar.png
				String path = "/Pululu/PetDex/" + id + "/ex_pet_dex_info_avatar.png";
				bmp = BitmapCache.getInstance().getBitmap(path);
				break;
		}
		return bmp;
	}

	public Bitmap getPetDex(int id) {
		Bitmap bmp;
		switch (id) {
			case 1 :
				bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("pet_dex_1");
				break;
			case 2 :
				bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("pet_dex_2");
				break;
			default :
				// /Pululu/PetDex/1/ex_pet_dex.png
				String path = "/Pululu/PetDex/" + id + "/ex_pet_dex.png";
				bmp = BitmapCache.getInstance().getBitmap(path);
				break;
		}
		// Any id whose dex image is missing gets the single "pet_dex_default" bitmap.
		if (bmp == null) {
			bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("pet_dex_default");
		}

		return bmp;
	}

	public Bitmap getPetMergeCircle(int id) {
		Bitmap bmp;
		switch (id) {
			case 1 :
				bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("pet_merge_circle_1");
				break;
			case 2 :
				bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("pet_merge_circle_2");
				break;
			default :
				// /Pululu/PetDex/1/ex_pet_merge_circle.png
				String path = "/Pululu/PetDex/" + id + "/ex_pet_merge_circle.png";
				bmp = BitmapCache.getInstance().getBitmap(path);
				break;
		}
		// Pets share their circle default with getItemMergeCircle.
		if (bmp == null) {
			bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("item_merge_circle_default");
		}

		return bmp;
	}

	public Bitmap getItemMergeCircle(int id) {
		// /Pululu/Item/1/item_merge_circle.png
		String path = "/Pululu/Item/" + id + "/item_merge_circle.png";
		Bitmap bmp = BitmapCache.getInstance().getBitmap(path);
		if (bmp == null) {
			bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("item_merge_circle_default");
		}
		return bmp;
	}

	public Bitmap getGotchaSuccessIcon(int id) {
		// /Pululu/Item/1/gotcha_success_icon.png
		String path = "/Pululu/Item/" + id + "/gotcha_success_icon.png";
		Bitmap bmp = BitmapCache.getInstance().getBitmap(path);
		// The fallback is one generic success icon, used for every id whose own file is missing.
		if (bmp == null) {
			bmp = RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("gotcha_success_icon");
		}
		return bmp;
	}
}
