/*
 * Holds process-wide scene state as static flags, layout rectangles and a Facebook share entry. It
 * also has helpers for fonts, date titles and checking whether a home launcher is in front. All
 * static fields are set on first use of the class, so GameHelper's context and uniformScale must
 * be ready by then. The rectangles are given on a 720 by 1280 reference screen, and each has a
 * scaled copy computed once from uniformScale.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.facebook.GameSceneEntry;
import com.sytadex.go.dynamicscreen.egg.game.util.DatePatternFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stores various static fields and methods meant to make the scene work.
 */
public class SceneUtils {
    public static boolean isSceneReady;
    public static boolean isSceneLoaded;
    public static boolean isSceneActive;
    /**
     * API 11 is Honeycomb and API 18 is Jelly Bean MR2; both flags are fixed when the class loads.
     */
    public static final boolean isHoneycombOrLater = android.os.Build.VERSION.SDK_INT >= 11;
    public static final boolean isJellyBeanMr2OrLater = android.os.Build.VERSION.SDK_INT >= 18;
    public static boolean isAdShowing = false;
    public static boolean isDebugMode = false;
    public static final String[] packageNames = new String[] {
        "com_sytadex_go_dynamicscreen_egg_099",
        "com_sytadex_go_dynamicscreen_egg_199",
        "com_sytadex_go_dynamicscreen_egg_299",
        "com_sytadex_go_dynamicscreen_egg_399",
    };

    public static boolean isSoundEnabled = true;
    public static boolean isTutorialDone = false;

    public static String formatDateTitle(String dateTitle, Context context) {
        // Formats the title against the current time on each call.
        return DatePatternFormatter.formatDate(dateTitle, new Date(), context).toString();
    }

    /**
     * Built when the class loads, so it reads string resources through GameHelper.getContext(),
     * which must not be null at that point.
     */
    public static final GameSceneEntry parkSceneEntry = buildParkSceneEntry();
    public static final Rect parkRect = new Rect(98, 415, 622, 815);
    /**
     * Static fields initialize in textual order, so parkRect must stay declared above this line.
     * Coordinates are truncated: with uniformScale 1.5, top 415 becomes 622 and bottom 815 becomes
     * 1222. Later changes to uniformScale are not applied.
     */
    public static final Rect scaledParkRect = new Rect((int) (parkRect.left * GameHelper.uniformScale),
            (int) (parkRect.top * GameHelper.uniformScale),
            (int) (parkRect.right * GameHelper.uniformScale),
            (int) (parkRect.bottom * GameHelper.uniformScale));
    public static final Rect fullScreenRect = new Rect(0, 0, 720, 1280);
    public static final Rect scaledFullScreenRect = new Rect(0, 0,
            (int) (fullScreenRect.right * GameHelper.uniformScale),
            (int) (fullScreenRect.bottom * GameHelper.uniformScale));
    
    public static boolean isTransitioning = false;
    
    /**
     * Returns a GameSceneEntry that houses the descriptions, links and photo url for the park scene on
     * Facebook.
     * 
     * @return A {@link GameSceneEntry} filled with information about the park scene. 
     */
    private static GameSceneEntry buildParkSceneEntry() {
        final GameSceneEntry parkSceneEntry = new GameSceneEntry();
        
        parkSceneEntry.setName(GameHelper.getContext().getString(R.string.fb_share_game_scene_park_title));
        parkSceneEntry.setDescription(GameHelper.getContext().getString(R.string.fb_share_game_scene_park_description));
        parkSceneEntry.setmLink(GameHelper.getContext().getString(R.string.fb_share_game_scene_park_link));
        parkSceneEntry.setmPictureUrl(GameHelper.getContext().getString(R.string.fb_share_game_scene_park_picture_url));
        
        return parkSceneEntry;
    }

    public static void applyGameFont(Paint p, Context context) {
        // A Thai-language locale gets its own font file and every other language gets the default
        // one. Each call loads a new Typeface from the assets.
        final String lang = Locale.getDefault().getLanguage();

        if (lang != null && lang.equals("th")) {
            p.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(),
                    "font/th_typeface.ttf"));
        } else {
            p.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(),
                    "font/comicbd_1.ttf"));
        }
    }
    
    public static boolean isHomeForeground(Context context) {  
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        
        List<String> homeLauncherPackageName = new ArrayList<String>();
        PackageManager localPackageManager = context.getPackageManager();
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.addCategory("android.intent.category.HOME");
        // Both the process name and the package name of each HOME activity are collected, so a
        // match on either one counts as home being in front.
        List<ResolveInfo> homeApps = localPackageManager.queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : homeApps) {
            if (ri.activityInfo != null) {
                homeLauncherPackageName.add(ri.activityInfo.processName);
                homeLauncherPackageName.add(ri.activityInfo.packageName);
           }
        }        
        // Compares against the package of the top activity in the most recent running task.
        String currentTopPackageName = mActivityManager.getRunningTasks(1).get(0).topActivity.getPackageName();  
        return homeLauncherPackageName.contains(currentTopPackageName);
    }
}
