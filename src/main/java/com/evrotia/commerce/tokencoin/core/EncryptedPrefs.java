/*
 * Wraps a SharedPreferences so every typed value is stored as an AES-encrypted string. Typed puts
 * turn the value into text with String.valueOf and pass it to putEncryptedString, which encrypts
 * it and stages it on the single editor made in the constructor; nothing is persisted until
 * commit() applies that editor. Typed gets read the text back through getDecryptedString and parse
 * it, using the caller's default when the key is absent or parsing throws. The short overloads
 * share one fixed key string, so a value written with a custom password must be read with that
 * same password.
 */
package com.evrotia.commerce.tokencoin.core;

import android.content.SharedPreferences;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.encrypt.AESCrypt;

/**
 * 加密的 SharedPrefs
 * 
 */
public final class EncryptedPrefs {

	private SharedPreferences prefs = null;

	/**
	 * Shared by all put calls, so several puts can be batched before one commit.
	 */
	private SharedPreferences.Editor editor = null;

	public EncryptedPrefs(SharedPreferences prefs) {
		this.prefs = prefs;
		// Created once; puts made after a commit keep staging on this same editor.
		this.editor = prefs.edit();
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	/**
	 * Returns true in every case because apply() writes asynchronously and reports no result.
	 */
	public boolean commit() {
		if (editor != null) {
			editor.apply();
		}

		return true;
	}

	public void remove(String key) {
		// Uses a fresh editor and applies at once, so a removal neither waits for commit() nor
		// joins the staged puts.
		prefs.edit().remove(key).apply();
	}

	public void putString(String key, String value) {
		putEncryptedString(key, value, "YOUR_PREFS_ENCRYPT_KEY");
	}

	public void putEncryptedString(String key, String value, String password) {
		// A null value is passed through without encryption.
		String result = encrypt(password, value);
		if (editor != null) {
			editor.putString(key, result);
		}
	}

	public String getString(String key, String defValue) {
		return getDecryptedString(key, defValue, "YOUR_PREFS_ENCRYPT_KEY");
	}

	public String getDecryptedString(String key, String defValue, String password) {
		String s = null;
		if (prefs != null) {
			s = prefs.getString(key, null);
		}

		// A missing key yields defValue; a stored value that fails to decrypt comes back as the
		// stored text.
		String ret = (s != null) ? decrypt(password, s) : defValue;

		return ret;
	}

	public void putLong(String key, long value) {
		putEncryptedLong(key, value, "YOUR_PREFS_ENCRYPT_KEY");
	}

	public void putEncryptedLong(String key, long value, String password) {
		putEncryptedString(key, String.valueOf(value), password);
	}

	public long getLong(String key, long defValue) {
		return getDecryptedLong(key, defValue, "YOUR_PREFS_ENCRYPT_KEY");
	}

	public long getDecryptedLong(String key, long defValue, String password) {
		String s = null;
		if (prefs != null) {
			// A null default lets a missing key be told apart from a stored value, so it ends at
			// defValue below.
			s = getDecryptedString(key, null, password);
		}

		long ret = defValue;
		if (s != null) {
			try {
				// Example: stored "42" parses to 42; text that is not a number, such as "abc",
				// throws NumberFormatException, which is swallowed so defValue is returned.
				ret = Long.parseLong(s);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public void putInt(String key, int value) {
		putEncryptedInt(key, value, "YOUR_PREFS_ENCRYPT_KEY");
	}

	public void putEncryptedInt(String key, int value, String password) {
		putEncryptedString(key, String.valueOf(value), password);
	}

	public int getInt(String key, int defValue) {
		return getDecryptedInt(key, defValue, "YOUR_PREFS_ENCRYPT_KEY");
	}

	public int getDecryptedInt(String key, int defValue, String password) {
		String s = null;
		if (prefs != null) {
			s = getDecryptedString(key, null, password);
		}

		int ret = defValue;
		if (s != null) {
			try {
				ret = Integer.parseInt(s);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public void putBoolean(String key, boolean value) {
		putEncryptedBoolean(key, value, "YOUR_PREFS_ENCRYPT_KEY");
	}

	public void putEncryptedBoolean(String key, boolean value, String password) {
		putEncryptedString(key, String.valueOf(value), password);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getDecryptedBoolean(key, defValue, "YOUR_PREFS_ENCRYPT_KEY");
	}

	public boolean getDecryptedBoolean(String key, boolean defValue, String password) {
		String s = null;
		if (prefs != null) {
			s = getDecryptedString(key, null, password);
		}

		boolean ret = defValue;
		if (s != null) {
			try {
				// Any stored string other than "true" (any case) gives false rather than defValue;
				// only a missing key gives defValue.
				ret = Boolean.parseBoolean(s);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	// 加密失败时返回原文
	public String encrypt(String password, String plaintext) {
		String result = plaintext;
		if (plaintext != null) {
			try {
				result = AESCrypt.encrypt(password, plaintext);
			} catch (Exception e) {
				LogUtils.e("matt", LogUtils.getStackTraceString(e));
			}
		}
		return result;

	}

	// 解密失败时返回原始字符串
	public String decrypt(String password, String encryptedtext) {
		String result = encryptedtext;
		if (encryptedtext != null) {
			try {
				result = AESCrypt.decrypt(password, encryptedtext);
			} catch (Exception e) {
				LogUtils.e("matt", LogUtils.getStackTraceString(e));
			}
		}
		return result;
	}
}
