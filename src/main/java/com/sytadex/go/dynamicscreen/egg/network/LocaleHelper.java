package com.sytadex.go.dynamicscreen.egg.network;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;

import java.util.Locale;

/**
 * Applies the language chosen in SettingActivity (EggPreferences "language_index": 0 system,
 * 1 simplified Chinese, 2 traditional Chinese, 3 English, 4 Brazilian Portuguese) to the app's
 * resources.
 */
public class LocaleHelper {

	public static void applyLanguage(Context context) {
		int index = new EggPreferences(context).getInt("language_index", 0);
		Locale locale;
		switch (index) {
		case 1:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 2:
			locale = Locale.TRADITIONAL_CHINESE;
			break;
		case 3:
			locale = Locale.ENGLISH;
			break;
		case 4:
			locale = new Locale("pt", "BR");
			break;
		default:
			// the system language needs nothing
			return;
		}
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
