/*
 * Lazily builds one EncryptedPrefs over the multi-process preference file "INTEGRALWALL_SETTING",
 * so every caller shares one store and one pending editor. The context from the first getInstance
 * call is kept for the instance's lifetime.
 */
package com.evrotia.commerce.tokencoin.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.jb.ga0.commerce.util.io.MultiprocessSharedPreferences;

public class PrefsHolder {

	private static PrefsHolder instance = null;

	private Context context;
	private EncryptedPrefs settings;

	public static PrefsHolder getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsHolder(context);
		}

		return instance;
	}

	@SuppressLint("InlinedApi")
	private PrefsHolder(Context context) {
		this.context = context;

		int mode = Context.MODE_PRIVATE;

		SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(this.context,
				"INTEGRALWALL_SETTING", mode);
		settings = new EncryptedPrefs(sp);
	}

	public EncryptedPrefs getSettings() {
		return settings;
	}

	/**
	 * @see android.content.SharedPreferences#registerOnSharedPreferenceChangeListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener)
	 */
	public void addPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		// Listeners are attached to the underlying prefs, so values read from them in a callback
		// are still encrypted.
		settings.getPrefs().registerOnSharedPreferenceChangeListener(listener);
	}
}
