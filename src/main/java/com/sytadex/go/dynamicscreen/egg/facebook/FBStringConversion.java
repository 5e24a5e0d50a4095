/*
 * Percent-encodes and decodes text with URLEncoder and URLDecoder using UTF-16. Null or empty
 * input is returned unchanged. Input is also returned unchanged, after its stack trace is printed,
 * when the charset is reported as unsupported.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class FBStringConversion {

	public static final String UNICODE = "unicode";
	public static final String UTF_8 = "utf-8";
	public static final String UTF_16 = "utf-16";
	
	public static String decodeUtf16(String text) {
		return decode(text , UTF_16);
	}
	
	public static String encodeUtf16(String userInfo) {
		return encode(userInfo, UTF_16);
	}
	
	/**
	 * For example, encoding turns a space into "+" and decoding turns "+" back into a space; other
	 * reserved characters become %XX escapes of their encoded bytes.
	 */
	private static String decode(String text , String code) {
		if (!TextUtils.isEmpty(text)) {
			try {
				return URLDecoder.decode(text, code);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return text;
	}
	
	private static String encode(String text , String code) {
		if (!TextUtils.isEmpty(text)) {
			try {
				return URLEncoder.encode(text, code);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return text;
	}
}
