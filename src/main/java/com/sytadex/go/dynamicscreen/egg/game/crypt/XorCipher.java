package com.sytadex.go.dynamicscreen.egg.game.crypt;

import android.util.Base64;

/**
 * 对数据进行Xor加密
 */
public class XorCipher {

	/**
	 * 异或字节运算
	 */
	public static byte[] xorBytes(byte[] bytes, byte data) {
		byte[] temp = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			temp[i] = (byte) (bytes[i] ^ data);
		}

		return temp;
	}

	// 依次用密钥的每个字节进行异或
	public static byte[] xorWithKey(byte[] bytes, byte[] key) {
		// Each pass builds a new array, so the caller's array is never modified; an empty key
		// returns the input array itself.
		byte[] temp = bytes;
		for (byte data : key) {
			temp = xorBytes(temp, data);
		}
		return temp;
	}

	public static String encrypt(String content, String key) {
		try {
			return Base64.encodeToString(xorWithKey(content.getBytes("utf-8"), key.getBytes("utf-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decrypt(String content, String key) {
		try {
			byte[] data = xorWithKey(Base64.decode(content, Base64.NO_WRAP), key
					.getBytes("utf-8"));
			return new String(data, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
