/* Working replacement for the maker's drawing helper: screen metrics read from the display, dip to px. */
package com.jb.ga0.commerce.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DrawUtils {
    public static int sHeightPixels;
    public static int sStatusHeight;
    private static float sDensity = Resources.getSystem().getDisplayMetrics().density;

    /** Reads density, screen height and status bar height again from the context's display. */
    public static void resetDensity(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        sDensity = metrics.density;
        sHeightPixels = metrics.heightPixels;
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        sStatusHeight = id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(float dip) {
        return (int) (dip * sDensity + 0.5f);
    }
}
