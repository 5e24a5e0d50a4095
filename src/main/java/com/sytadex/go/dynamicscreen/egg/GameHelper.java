/*
 * Keeps process-wide static state for the game: the application context and font set by init,
 * screen metrics and design-space scale factors recomputed by updateScreenMetrics, and the last
 * pet state used to suppress repeated sounds. Most helpers reach the context through getContext,
 * so init must run before any broadcast, sound, share or navigation-bar call. The broadcast
 * helpers gate the notification action on stored flags and the pet's critical state. The share
 * helpers turn string resources into a GameSceneEntry handed to FBShareConductor.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.facebook.FBShareConductor;
import com.sytadex.go.dynamicscreen.egg.facebook.GameSceneEntry;

public class GameHelper {
	/**
	 * Set by init and read through getContext; while it is null, broadcasts are skipped and
	 * getNavBarHeight returns 0.
	 */
	private static Context appContext = null;
	public static float density = 1.0f;
	public static float scaledDensity;

	public static int screenWidth = 720;
	public static int screenHeight = 1280;
	public static int densityDpi;
	public static Typeface comicFont;
	
	public static float widthScale = 1.0f;
	public static float heightScale = 1.0f;
	/**
	 * The larger of widthScale and heightScale, so design-space content drawn at this scale covers
	 * both screen axes and may overflow one of them.
	 */
	public static float uniformScale = 1.0f;
	
	public static int designWidth = 720;
	public static int designHeight = 1280;
	
	public static int baseOffset = 0;
	
	public static boolean sidePetShown = false;
	
	public static float horizontalOffset = 0;
	
	public static String lastSentAction = "";
	
	/**
	 * Last state and critical flag seen by onStateChanged; starting at -1 lets the first call with
	 * any real state through.
	 */
	public static int lastState = -1;
	public static boolean cachedFlag = false;

	public static void init(Context contex) {
		appContext = contex;
		comicFont = Typeface.createFromAsset(contex.getResources().getAssets(), "font/comicbd_1.ttf");
	}

	public static Context getContext() {
		return appContext;
	}
	
	/**
	 * Scales each axis against a 720x1280 design frame, swapped to 1280x720 when the screen is
	 * wider than tall. For a 1440x2160 portrait screen, widthScale is 2.0, heightScale is 1.6875
	 * and uniformScale is 2.0, and updateOffset then gives (2160 - 1280*2.0)/2 = -200. A null
	 * context or missing resources keeps the previous values, which start at 720x1280 and scale 1.
	 */
	public static void updateScreenMetrics(Context context) {
		if(context == null) {
			return;
		}
		if(context.getResources() != null) {
			//get width, height and density
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			density = dm.density;
			scaledDensity = dm.scaledDensity;
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			densityDpi = dm.densityDpi;
			
			boolean isLandscape = screenWidth > screenHeight;
			final int baseWidth = isLandscape? 1280:720;
			final int baseHeight = isLandscape? 720:1280;
			
			widthScale = (float) screenWidth / (float) baseWidth;
			heightScale = (float) screenHeight / (float) baseHeight;
			uniformScale = widthScale > heightScale ? widthScale : heightScale;
			
			designWidth = isLandscape? 1280:720;
			designHeight = isLandscape? 720:1280;

			// Runs after screenHeight is refreshed, because getNavBarHeight subtracts it from the
			// real display height.
			getNavBarHeight();
			updateOffset();
		}
	}
	/**
	 * Half the vertical space left once the design height is drawn at uniformScale; it goes
	 * negative when the scaled design is taller than the screen. Call this again after any change
	 * to screenHeight, designHeight or uniformScale.
	 */
	public static void updateOffset(){
		horizontalOffset = (screenHeight - designHeight * GameHelper.uniformScale) / 2.0f;
	}
	/**
	 * The notification action is sent only while StatusFlags flag3 is set; any other action is
	 * sent whenever the context exists. The intent carries nothing but the action string.
	 */
	public static void sendBroadcastAction(String action) {
		boolean sendNotification = false;
		if(action.equals("com.sytadex.go.dynamicscreen.eggsetNotification")){
			sendNotification = StatusFlags.getInstance(getContext()).getFlag3();
		}else{
			sendNotification = true;
		}
		if(!sendNotification || appContext == null) {
			return;
		}
		Intent intent = new Intent(action);
		appContext.sendBroadcast(intent);
	}
	
	/**
	 * Adds one int extra under the given key. The notification action is also sent while the pet
	 * is critical, even when flag3 is off.
	 */
	public static void sendBroadcastWithExtra(String action, String flag, int info) {
		boolean sendNotification = true;
		if (action.equals("com.sytadex.go.dynamicscreen.eggsetNotification")) {
			boolean criticalState = PetStateStore.getInstance(getContext()).isCritical();
			sendNotification = StatusFlags.getInstance(getContext()).getFlag3() || criticalState;
		}
		
		if(!sendNotification || appContext == null) {
			return;
		}
		
		Intent intent = new Intent(action);
		intent.putExtra(flag, info);
		appContext.sendBroadcast(intent);
	}
	
	/**
	 * Returns early when both the state and the critical flag match the last call. The cache is
	 * updated before flag8 is read, so a sound skipped because flag8 was off is not replayed after
	 * it is turned on. States 1 to 3 play 107 when critical and 104 otherwise, state 4 plays 101,
	 * states 5 to 10 play 103, and state 11 plays 107 regardless of flag8.
	 */
	public static void onStateChanged(int state) {
		boolean criticalState = PetStateStore.getInstance(getContext()).isCritical();
		if(lastState == state && cachedFlag == criticalState) {
			return;
		}
		lastState = state;
		cachedFlag = criticalState; 
		boolean enable = StatusFlags.getInstance(getContext()).getFlag8();
		switch (lastState) {
		case 1:
		case 2:
		case 3:
			if(criticalState) {
				if(enable) {
					SoundPlayer.getInstance(getContext()).playSound(107, 0);
				}
			} else {
				if(enable) {
					SoundPlayer.getInstance(getContext()).playSound(104, 0);
				}
			}
			break;
		case 4:
			if(enable) {
				SoundPlayer.getInstance(getContext()).playSound(101, 0);
			}
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			if(enable) {
				SoundPlayer.getInstance(getContext()).playSound(103, 0);
			}
			break;
		case 11:
			SoundPlayer.getInstance(getContext()).playSound(107, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Broadcasts only on a real change of visibility, so repeated calls with the same value send
	 * nothing.
	 */
	public static void setSidePetShown(boolean shown) {
		if(shown) {
			if(!sidePetShown) {
				sidePetShown = true;
				sendBroadcastAction("com.sytadex.go.dynamicscreen.eggTopViewSuspendedService.showSidePet");
			}
		} else {
			if(sidePetShown) {
				sidePetShown = false;
				sendBroadcastAction("com.sytadex.go.dynamicscreen.eggTopViewSuspendedService.hideSidePet");
			}
		}
	}
	/**
	 * Gives the real display height minus screenHeight, so it is meaningful only after
	 * updateScreenMetrics has run. With a real height of 1920 and a screenHeight of 1794, it
	 * returns 126.
	 */
	public static int getNavBarHeight(){
		int nh = 0;
		if(appContext != null) {
	        WindowManager wm = (WindowManager) appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
	        Display disp = wm.getDefaultDisplay();
	        DisplayMetrics outMetrics = new DisplayMetrics();  
	        disp.getMetrics(outMetrics);
	          
	        int realHeight = outMetrics.heightPixels;
	        // If this reflective call fails, realHeight keeps the default display's heightPixels.
	        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17){
		        // real display height through the hidden getRawHeight
		        try 
		        {
		               realHeight = (Integer) Display.class.getMethod("getRawHeight").invoke(disp);  
		        } catch (Exception ignored) {
		        	
		        }
	        }

	        // real display height through getRealSize
		    if (Build.VERSION.SDK_INT >= 17){
		        try 
		        {
		               Point realSize = new Point();   
		               Display.class.getMethod("getRealSize", Point.class).invoke(disp, realSize);   
		               realHeight = realSize.y;  
		        } catch (Exception ignored) {
		        	
		        }
		    }   
		    nh = realHeight - screenHeight;
		}
		return nh;
	}
	
	/**
	 * Limits the intent to the Play Store app. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
	 * start it. Returns false when the activity is not found or the start throws anything else.
	 */
	public static boolean openMarketLink(Context context, String download_url){  
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(download_url)); 
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        boolean run_success = true;  
        try {
            Log.d("Pululu:", "goto Market!!!!!!!!!!!!!!!!!!!!!!!!!");
            context.startActivity(intent);  
        }catch (ActivityNotFoundException e) {
        	run_success = false;  
        	Log.d("Pululu:", "error!!!!"+e.getMessage());
        } catch (Exception e) {  
        	run_success = false;  
        	Log.d("Pululu:", "error!!!!"+e.getMessage());
        }
        
        return run_success;  
    } 
	
	public static void shareHamsterGame(int hamsterCount) {
		String pictureUrl = getContext().getString(R.string.fb_share_game_hamster_pictureurl);
		String name = getContext().getString(R.string.fb_share_game_hamster_title);
		// The count is formatted into the description resource.
		String description = getContext().getString(R.string.fb_share_game_hamster_description, hamsterCount);
		String link = getContext().getString(R.string.fb_share_game_hamster_link);
		
		GameSceneEntry entry = new GameSceneEntry();
		entry.setName(name);
		entry.setDescription(description);
		entry.setmPictureUrl(pictureUrl);
		entry.setmLink(link);
		
		FBShareConductor.shareImmediately(null, entry);
	}

	public static void shareTapTapGame(int bestScore) {
		String pictureUrl = getContext().getString(R.string.fb_share_game_taptap_pictureurl);
		String name = getContext().getString(R.string.fb_share_game_taptap_title);
		String description = getContext().getString(R.string.fb_share_game_taptap_description, bestScore);
		String link = getContext().getString(R.string.fb_share_game_taptap_link);
		
		GameSceneEntry entry = new GameSceneEntry();
		entry.setName(name);
		entry.setDescription(description);
		entry.setmPictureUrl(pictureUrl);
		entry.setmLink(link);
		
		FBShareConductor.shareImmediately(null, entry);		
	}
	
	public static void shareLevelUp() {
		int bestLevel = PetStateStore.getInstance(getContext()).getBestLevel();
		
		String pictureUrl = getLevelUpPictureUrl(bestLevel);
		String name = getContext().getString(R.string.fb_share_level_up_title);
		String description = getContext().getString(R.string.fb_share_level_up_description, bestLevel);
		String link = getContext().getString(R.string.fb_share_level_up_link);
		
		GameSceneEntry entry = new GameSceneEntry();
		entry.setName(name);
		entry.setDescription(description);
		entry.setmPictureUrl(pictureUrl);
		entry.setmLink(link);
		
		FBShareConductor.shareImmediately(null, entry);
	}
	
	/**
	 * Levels below 6 get the 1_5 picture and levels 6 to 15 get the 6_16 picture. From level 16
	 * up, pet types 2 to 5 each get their own picture and any other type keeps the 16_blue
	 * default. For example, level 20 with pet type 1 returns the blue URL.
	 */
	private static String getLevelUpPictureUrl(int bestLevel) {
		int resId = R.string.fb_share_level_up_pictureurl_16_blue;
		if(bestLevel < 6) {
			resId = R.string.fb_share_level_up_pictureurl_1_5;
		} else if(bestLevel >= 6 && bestLevel < 16) {
			resId = R.string.fb_share_level_up_pictureurl_6_16;
		} else {
			int petType = PetStateStore.getInstance(getContext()).getPetType();
			switch (petType) {
			case 2:
				resId = R.string.fb_share_level_up_pictureurl_16_red;
				break;
			case 3:
				resId = R.string.fb_share_level_up_pictureurl_003;
				break;
			case 4:
				resId = R.string.fb_share_level_up_pictureurl_004;
				break;
			case 5:
				resId = R.string.fb_share_level_up_pictureurl_005;
				break;
			default:
				break;
			}
		}
		return getContext().getString(resId);
	}
	
    /**
     * Types 1 to 3 pick the matching picture and any other type falls back to picture 1. Unlike
     * the other share helpers, this one reads appContext directly and formats no value into its
     * text.
     */
    public static void shareGotchaSuccess(int type) {
    	String name = appContext.getResources().getString(R.string.gotcha_success_share_title);
    	String description = appContext.getResources().getString(R.string.gotcha_success_share_content);
    	String link = appContext.getResources().getString(R.string.gotcha_success_share_url);
    	String pictureUrl;
    	switch (type) {
		case 1:
			pictureUrl = appContext.getResources().getString(R.string.gotcha_success_picture_url_1);
			break;
		case 2:
			pictureUrl = appContext.getResources().getString(R.string.gotcha_success_picture_url_2);
			break;
		case 3:
			pictureUrl = appContext.getResources().getString(R.string.gotcha_success_picture_url_3);
			break;
		default:
			pictureUrl = appContext.getResources().getString(R.string.gotcha_success_picture_url_1);
			break;
		}
    	
    	GameSceneEntry entry = new GameSceneEntry();
		entry.setName(name);
		entry.setDescription(description);
		entry.setmLink(link);
		entry.setmPictureUrl(pictureUrl);
		
		FBShareConductor.shareImmediately(null, entry);
    }
}
