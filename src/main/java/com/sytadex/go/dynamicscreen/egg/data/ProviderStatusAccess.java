/*
 * Reads and writes single status values through the content provider at
 * MyBillingFootplateProvider.billingUri, encoding them with XorCipher under a fixed key. statusId
 * is an index into MyBillingFootplateProvider.preferenceKeys, which supplies the column name.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sytadex.go.dynamicscreen.egg.game.crypt.XorCipher;

/**
 * 
 * <br>[功能简述] 通过ContentProvider读写加密后的状态值
 *
 */
public class ProviderStatusAccess
{


	public static String readStatus(Context context, int statusId) {
		String result = null;
		Uri uri =  MyBillingFootplateProvider.billingUri;
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		// Any failure inside the try gives null. Examples are an empty cursor, a statusId outside
		// preferenceKeys, a missing column or a failed decode.
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				String s = cursor.getString(cursor.getColumnIndex(MyBillingFootplateProvider.preferenceKeys[statusId]));
				String en = XorCipher.decrypt(s, "qwesddsfcvgty");
				result = en;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}


	public static void writeStatus(Context context, int statusId, String v) {
		Uri uri = MyBillingFootplateProvider.billingUri;
		ContentValues values = new ContentValues();
		// Errors here are not caught, so a statusId outside preferenceKeys throws
		// ArrayIndexOutOfBoundsException to the caller.
		v = XorCipher.encrypt(v, "qwesddsfcvgty");
		values.put(MyBillingFootplateProvider.preferenceKeys[statusId], v);
		context.getContentResolver().insert(uri, values);
	}
}
