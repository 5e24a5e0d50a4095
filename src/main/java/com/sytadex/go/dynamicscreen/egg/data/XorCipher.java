package com.sytadex.go.dynamicscreen.egg.data;

/**
 * 
 * <br>[功能简述] 异或加密类
 *
 */
public class XorCipher
{
	/**
	 * Returns a new array and leaves the input unchanged.
	 */
	public static byte[] xorBytes(byte[] bs, byte pitch) {
		byte[] retn = new byte[bs.length];
		for (int i=0; i<bs.length; i++) {
			retn[i] = (byte) (bs[i] ^ pitch); // pitch is the key
		}
		return retn;
	}
	/**
	 * Applies one full pass per key byte, so the result equals XOR with all key bytes combined,
	 * e.g. key bytes 0x0F and 0xF0 act like 0xFF. An empty key returns the input array itself.
	 */
	public static byte[] xorBytesWithKey(byte[] bs, byte[] key) {
		for (int i=0; i<key.length; i++) {
			bs = xorBytes(bs, key[i]);
		}
		return bs;
	}
	
	/**
	 * Returns null on any failure, including a null text or key.
	 */
	public static String encrypt(String s, String key) {
		String v = null;
		try {
			byte[] bs = s.getBytes("utf-8");
			byte[] pitch = key.getBytes("utf-8");
			bs = xorBytesWithKey(bs, pitch);
			v = Base64Encoder.encode(bs);
		} catch (Exception e) {
			e.printStackTrace();
			v = null;
		}
		return v;
	}
	public static String decrypt(String s, String key) {
		String v = null;
		try {

			byte[] bs = Base64Decoder.decode(s);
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
