/*
 * Keeps one SharedPreferences file behind a process-wide singleton, so other code can read and
 * write typed values by key. getInstance builds the singleton on its first call from
 * GameHelper.getContext() and throws a RuntimeException if that context is null, so GameHelper
 * must hold a context before the first use. Each setter commits at once, and each getter returns
 * the caller's default when the key is absent.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytadex.go.dynamicscreen.egg.GameHelper;

public class UtilsPreferences
{
	private SharedPreferences preferences;
	private Context context;
	private static UtilsPreferences instance;

	private UtilsPreferences(Context context)
	{
		this.context = context;
		// Mode 0 is Context.MODE_PRIVATE. The file name is fixed, so every caller shares this one
		// file.
		preferences = this.context.getSharedPreferences("com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferencesManager", 0);
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot build two
	 * instances, for example the background thread in ConsumablePayEntrance.refreshOpenId and the
	 * UI thread.
	 */
	public static synchronized UtilsPreferences getInstance()
	{
		if (instance == null)
		{
			Context context = GameHelper.getContext();
			if (context == null)
			{
				throw new RuntimeException("DynamicScreenUtil.getContext() return null!");
			}
			instance = new UtilsPreferences(context);
		}
		return instance;
	}

	public void setInt(String key, int value)
	{
		// commit() writes on the calling thread before returning. Its success flag is not checked
		// here or in the other setters.
		preferences.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defaultValue)
	{
		return preferences.getInt(key, defaultValue);
	}

	public void setString(String key, String value)
	{
		preferences.edit().putString(key, value).commit();
	}

	public String getString(String key, String defaultValue)
	{
		return preferences.getString(key, defaultValue);
	}

	public void setBoolean(String key, boolean value)
	{
		preferences.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue)
	{
		return preferences.getBoolean(key, defaultValue);
	}

	public void setLong(String key, long value)
	{
		preferences.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defaultValue)
	{
		return preferences.getLong(key, defaultValue);
	}

	public void setFloat(String key, float value)
	{
		preferences.edit().putFloat(key, value).commit();
	}

	public float getFloat(String key, float defaultValue)
	{
		return preferences.getFloat(key, defaultValue);
	}
}
