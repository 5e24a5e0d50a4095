/*
 * Turns text into Base64 of its UTF-8 bytes on one line, without line breaks; a null text throws.
 */
package com.evrotia.commerce.tokencoin.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 请求参数编码：UTF-8 文本的 Base64（不换行）
 */
public class EncodeUtil {

	public static String encode(String text) throws UnsupportedEncodingException {
		return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
