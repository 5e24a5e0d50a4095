/*
 * Layout that shows clock, date and weekday text and refreshes it through the GameLifecycle
 * callbacks. onResume rewrites the three TextViews by passing a pattern to
 * SceneUtils.formatDateTitle. onPause unregisters the time receiver if one is set. Each TextView
 * is updated only when present and inside its own try block, so a failure in one does not stop the
 * others.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.BroadcastReceiver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.game.util.GameLifecycle;
import com.sytadex.go.dynamicscreen.egg.game.util.GameSettings;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.util.Calendar;

public class TimeView extends RelativeLayout implements GameLifecycle {
	private TextView clockText;
	private TextView dateText;
	private TextView weekText;

	public static Typeface font;

	private BroadcastReceiver timeReceiver;

	@Override
	public void onResume() {
		updateTexts();
	}

	@Override
	public void onPrepareResume() {

	}

	@Override
	public void saveState(Bundle outState) {

	}

	/**
	 * The flag GameSettings.autoSave picks the pattern: true gives "kk:mm" and false gives
	 * "hh:mm".
	 */
	private String getTimeFormat(boolean is24Hour) {
		if (is24Hour) {
			return "kk:mm";
		} else {
			return "hh:mm";
		}
	}

	/**
	 * Null or "default" falls back to "yyyy-MM-dd"; any other value, taken from
	 * GameSettings.userId, is used as the pattern unchanged.
	 */
	private String getDateFormat(String format) {
		if (format == null || format.equals("default")) {
			return "yyyy-MM-dd";
		} else {
			return format;
		}
	}

	private void updateTexts() {
		if (clockText != null) {
			try {
				clockText.setText(SceneUtils.formatDateTitle(
						getTimeFormat(GameSettings.autoSave), getContext()));
				if (!GameSettings.autoSave) {
					Calendar calendar = Calendar.getInstance();
					int AM_PM = calendar.get(Calendar.AM_PM);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (dateText != null) {
			try {
				dateText.setText(SceneUtils.formatDateTitle(
						getDateFormat(GameSettings.userId), getContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (weekText != null) {
			try {
				// The pattern "E" asks for the weekday, and the result is upper-cased for display.
				weekText.setText(SceneUtils.formatDateTitle("E",
						getContext()).toUpperCase());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return;
	}

	@Override
	public void onPause() {
		unregisterTimeReceiver();
	}

	/**
	 * The check is needed because there is nothing to unregister when no receiver has been set.
	 */
	private void unregisterTimeReceiver() {
		if (timeReceiver != null) {
			getContext().unregisterReceiver(timeReceiver);
		}
	}

	protected TimeView() {
		super(null);
	}
}
