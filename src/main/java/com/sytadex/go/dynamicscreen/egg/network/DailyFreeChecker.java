package com.sytadex.go.dynamicscreen.egg.network;

import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The slot machine's one free spin a day.
 */
public class DailyFreeChecker {
	private static final String KEY_LAST_FREE_DAY = "slot_machine_last_free_day";

	/**
	 * True when today's free spin is still unused; it then counts as used, so the next call
	 * today returns false.
	 */
	public static synchronized boolean isFreeToday() {
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		if (today.equals(UtilsPreferences.getInstance().getString(KEY_LAST_FREE_DAY, ""))) {
			return false;
		}
		UtilsPreferences.getInstance().setString(KEY_LAST_FREE_DAY, today);
		return true;
	}
}
