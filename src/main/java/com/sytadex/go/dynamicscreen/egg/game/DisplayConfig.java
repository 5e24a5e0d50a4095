/*
 * Holds screen metrics in static fields and derives the scale factors that map a 720x1280 design
 * space onto the real screen. The defaults apply until init runs. init must therefore run before
 * any code that reads scaleX or scaleY, such as the HUD constructor, which sets its stroke width
 * from scaleX.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * 
 * 显示配置.
 * 
 */
public class DisplayConfig {
	public static float density = 1.0F;
	public static float scaledDensity;
	public static int touchSlop = 15;
	public static int screenWidth;
	public static int screenHeight;
	public static int densityDpi;
	private static int unusedG = -1;
	private static int unusedH = -1;
	private static int unusedI = -1;
	private static int unusedJ = -1;
	public static int use24Hour = 0;
	public static int flag = 0;

	public static int getFlag() {
		return flag;
	}

	public static float scaleX = 1.0f;
	public static float scaleY = 1.0f;

	public static void init(Context context) {
		if ((context != null) && (context.getResources() != null)) {
			DisplayMetrics displaymetrics = context.getResources()
					.getDisplayMetrics();
			DisplayConfig.density = displaymetrics.density;
			DisplayConfig.scaledDensity = displaymetrics.scaledDensity;
			DisplayConfig.screenWidth = displaymetrics.widthPixels;
			DisplayConfig.screenHeight = displaymetrics.heightPixels;
			DisplayConfig.densityDpi = displaymetrics.densityDpi;

			boolean landscape = false;
			if (DisplayConfig.screenWidth > DisplayConfig.screenHeight) {
				landscape = true;
			}

			// 以720x1280为设计尺寸计算缩放比例
			int baseWidth = landscape ? 1280 : 720;
			int baseHeight = landscape ? 720 : 1280;

			 
			DisplayConfig.scaleX = (float) DisplayConfig.screenWidth / baseWidth;
			DisplayConfig.scaleY = (float) DisplayConfig.screenHeight / baseHeight;

			// If ViewConfiguration fails with an Error, the Error is swallowed and touchSlop keeps
			// its default of 15.
			try {
				ViewConfiguration viewconfiguration = ViewConfiguration
						.get(context);
				if (viewconfiguration != null) {
					DisplayConfig.touchSlop = viewconfiguration
							.getScaledTouchSlop();
				}
			} catch (Error error) {
			}
		}
	}
}
