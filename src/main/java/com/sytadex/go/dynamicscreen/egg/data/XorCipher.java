/*
 * Turns a string into Base64 text by XOR-ing its UTF-8 bytes with every key byte, and turns that
 * text back.
 */
package com.sytadex.go.dynamicscreen.egg.data;

import android.util.Base64;

/**
 * 
 * <br>[功能简述] 异或加密类
 *
 */
public class XorCipher
{
	public static byte[] xorBytes(byte[] bs, byte pitch) {
		byte[] retn = new byte[bs.length];
		for (int i=0; i<bs.length; i++) {
			retn[i] = (byte) (bs[i] ^ pitch); // pitch is the key
		}
		return retn;
	}
	public static byte[] xorBytesWithKey(byte[] bs, byte[] key) {
		// Each key byte is applied to all data bytes in turn. Since XOR undoes itself, running the
		// same key again restores the input, which is how decrypt reverses encrypt.
		for (int i=0; i<key.length; i++) {
			bs = xorBytes(bs, key[i]);
		}
		return bs;
	}
	
	public static String encrypt(String s, String key) {
		String v = null;
		try {
			byte[] bs = s.getBytes("utf-8");
			byte[] pitch = key.getBytes("utf-8");
			bs = xorBytesWithKey(bs, pitch);
			// NO_WRAP keeps the output on one line. A null string or key throws inside the try, so
			// the method returns null.
			v = Base64.encodeToString(bs, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			v = null;
		}
		return v;
	}
	public static String decrypt(String s, String key) {
		String v = null;
		try {

			byte[] bs = Base64.decode(s, Base64.NO_WRAP);
			byte[] pitch = key.getBytes("utf-8");
			bs = xorBytesWithKey(bs, pitch);
			v = new String(bs, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			v = null;
		}
		return v;
	}
}
