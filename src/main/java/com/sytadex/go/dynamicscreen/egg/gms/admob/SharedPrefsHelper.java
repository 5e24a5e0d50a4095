/*
 * Thin wrapper over one private SharedPreferences file, opened by name in the constructor, that
 * offers typed reads with defaults and typed writes.
 */
package com.sytadex.go.dynamicscreen.egg.gms.admob;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <br> 功能简述:SharedPreferences辅助类，包含常用的类型
 */
public class SharedPrefsHelper {

	private Context context;
	private SharedPreferences preferences;
	
	public SharedPrefsHelper(Context context ,String preferencesName) {
		this.context = context;
		this.preferences = this.context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
	}
	
	public int getInt(String key ,int def) {
		return preferences.getInt(key, def);
	}
	
	public void putInt(String key ,int value) {
		// Each put opens its own editor and commits synchronously, so the value is written before
		// the call returns, and several puts mean several separate writes.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public long getLong(String key ,long def) {
		return preferences.getLong(key, def);
	}
	
	public void putLong(String key ,long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public boolean getBoolean(String key ,boolean def) {
		return preferences.getBoolean(key, def);
	}
	
	public void putBoolean(String key ,boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
}
