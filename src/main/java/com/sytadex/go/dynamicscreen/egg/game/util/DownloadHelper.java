/*
 * Turns each promoted game into its package name and passes a market details link for that package
 * to GameHelper.openMarketLink.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.Context;

import com.sytadex.go.dynamicscreen.egg.GameHelper;

/**
 * Opens the Play Store page of a cross-promoted game, for EggDownloadDialog's download button.
 */
public class DownloadHelper {

	public static void downloadGaga(Context context) {
		openStorePage(context, "com.evrotia.goscreenlock.theme.gagagaga");
	}

	public static void downloadPululuflip(Context context) {
		openStorePage(context, "com.evrotia.goscreenlock.theme.pululuflip");
	}

	public static void downloadLoops(Context context) {
		openStorePage(context, "com.evrotia.goscreenlock.theme.loops.getjar");
	}

	public static void downloadClash(Context context) {
		openStorePage(context, "com.jb.games.clash");
	}

	private static void openStorePage(Context context, String packageName) {
		GameHelper.openMarketLink(context, "market://details?id=" + packageName);
	}
}
