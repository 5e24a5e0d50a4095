/*
 * Builds ACTION_SEND intents that carry an image file plus the shared title and text, aimed at a
 * chosen app when one is found. setShareData stores the title, text and URL in static fields and
 * caches the share activities found for the packages com.tencent.mm and com.twitter.android. The
 * intent builders read those statics, so setShareData has to be called first. getShareIntent takes
 * the com.tencent.mm path when isChineseCarrier holds, otherwise it looks for an activity labelled
 * facebook, and in either case it can fall back to an untargeted send intent. Each builder records
 * its choice in the static shareMode.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helper class for creating WeChat, Facebook or generic share intents. Note
 * that {@link #setShareData(Context, String, String, String) setShareData}
 * must be called first so the intents carry the share title and text.
 * 
 */
public final class ShareIntents {
	/**
	 * Holds the context from the latest setShareData call; it is used for the package lookups.
	 */
	private static Context appContext = null;
	/**
	 * Stays null until setShareData finds a matching activity, and is then kept for the life of
	 * the process.
	 */
	public static ResolveInfo wechatInfo = null;
	public static ResolveInfo twitterInfo = null;
	private static String shareTitle = null;
	private static String shareContent = null;
	private static String shareUrl = null;
	private static final String dcimDir = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "DCIM"
			+ File.separator;
	// file names
	public static final String shareImagePath = dcimDir
			+ "twoinone_share.jpg";
	/**
	 * 1 means a targeted facebook intent, 2 the com.tencent.mm activity, 3 an untargeted intent;
	 * the last builder called decides the value.
	 */
	public static int shareMode = 1;
	private static int pendingShareFlag = 0;

	public static void setShareData(Context context, String title, String content,
									String url) {
		appContext = context;

		// The lookup repeats only while nothing has been found, so an app installed later is
		// picked up on a later call.
		if(wechatInfo == null){
			wechatInfo = findActivityByPackage(appContext, "com.tencent.mm");
		}
		
		if(twitterInfo == null){
			twitterInfo = findActivityByPackage(appContext, "com.twitter.android");
		}
		
		shareTitle = title;
		shareUrl = url;
		shareContent = content;
	}

	/**
	 * The text is the content followed directly by the URL, with no separator, and it is copied
	 * into EXTRA_TEXT and under two more extra keys.
	 */
	private static Intent createSendIntent(String imagePath) {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent + shareUrl);
		
		intent.putExtra("Kdescription", shareContent + shareUrl);
		intent.putExtra("sms_body", shareContent + shareUrl);

		if (imagePath != null) {
			File imageFile = new File(imagePath);

			if (imageFile.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			}
		}
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
		// activity.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Same contents and flags as createSendIntent; only getGenericShareIntent uses it.
	 */
	private static Intent createGenericSendIntent(String imagePath) {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent + shareUrl);
		
		intent.putExtra("Kdescription", shareContent + shareUrl);
		intent.putExtra("sms_body", shareContent + shareUrl);

		if (imagePath != null) {
			File imageFile = new File(imagePath);

			if (imageFile.exists()) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			}
		}
		
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Get a WeChat intent for Chinese carriers or locales, otherwise a
	 * Facebook intent. Falls back to a generic send intent if neither is
	 * available.
	 * 
	 * @param context
	 *            The context used to query installed applications
	 * @param imagePath
	 *            Path of the image to attach
	 * @return An intent for sharing
	 */
	public static Intent getShareIntent(Context context, String imagePath) {
		Intent intent = null;
		if (isChineseCarrier(context)) {
			intent = getWeChatShareIntent(context, null, imagePath);
		} else {
			intent = getFacebookShareIntent(context, imagePath);
		}
		
		// Null arises only when no facebook activity was found, because getWeChatShareIntent falls
		// back by itself.
		if(intent == null){
			intent = getFallbackShareIntent(context, imagePath);
		}
		
		return intent;
	}

	/**
	 * Get a intent for sharing through WeChat
	 * 
	 * @return An intent for sharing through WeChat
	 */
	public static Intent getWeChatShareIntent(Context context,
			String pkg_class, String imagePath) {

		Intent intent = null;

		// Depends on the wechatInfo cached by setShareData; without that call it is null and the
		// fallback intent is returned.
		if (wechatInfo != null) {
			intent = createSendIntent(imagePath);
			if (intent == null) {
				return null;
			}
			
			if (pkg_class == null || pkg_class.trim().length() == 0) {
				intent.putExtra("Kdescription", shareContent + shareUrl);				
			}
			// Targets a fixed activity class in com.tencent.mm rather than the activity recorded
			// in wechatInfo.
			intent.setComponent(new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.tools.ShareToTimeLineUI"));
			shareMode = 2;	
		} else {
			intent = getFallbackShareIntent(context, imagePath);
		}
		return intent;
	}

	/**
	 * Get a intent for sharing through Facebook
	 * 
	 * @return An intent for sharing through Facebook
	 */
	public static Intent getFacebookShareIntent(Context context, String imagePath) {
		
		Intent intent = createSendIntent(imagePath);
		if (intent == null) {
			return null;
		}

		List<String> pkgs = new ArrayList<String>();

		PackageManager pm = context.getPackageManager();

		// Takes the first activity able to handle this intent whose label, lowercased, equals
		// "facebook"; for example "Facebook" matches but "Facebook Lite" does not.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		String pkg_class = null;
		String pkg_name = null;
		for (ResolveInfo resolveInfo : list) {
			String lable = resolveInfo.loadLabel(pm).toString();
			pkg_name = resolveInfo.activityInfo.packageName;
			pkg_class = resolveInfo.activityInfo.name;

			if ((lable.toLowerCase().equals("facebook"))) {
				intent.setComponent(new ComponentName(pkg_name, pkg_class));
				shareMode = 1;
				return intent;
			}
		}

		// Returning null lets getShareIntent switch to the fallback intent.
		return null;
	}

	/**
	 * Get a intent for sharing through a system-provided way
	 * 
	 * @return An intent for sharing
	 */
	public static Intent getFallbackShareIntent(Context context, String imagePath) {
		// Leaves the intent untargeted, so the system resolves which app handles it.
		shareMode = 3;
		return createSendIntent(imagePath);
	}
	
	public static Intent getGenericShareIntent(Context context, String imagePath){
		shareMode = 3;
		return createGenericSendIntent(imagePath);
	}
	
	private static List<ResolveInfo> queryShareActivities(Context context) {
		
		if(context == null){
			return null;
		}
		
		List<ResolveInfo> list = new ArrayList<ResolveInfo>();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");

		PackageManager pm = context.getPackageManager();
		list = pm.queryIntentActivities(intent, 0);

		return list;
	}

	private static ResolveInfo findActivityByPackage(Context context,
			String package_) {
		ResolveInfo info = null;
		List<ResolveInfo> list = new ArrayList<ResolveInfo>();

		list = queryShareActivities(context);

		// The first activity in the query order whose package name matches is kept.
		for (ResolveInfo resolveInfo : list) {
			if (resolveInfo.activityInfo.packageName.equals(package_)) {
				info = resolveInfo;
				break;
			}
		}

		return info;
	}

	/**
	 * Uses the subscriber ID prefixes when an ID is available; otherwise the locale must equal
	 * SIMPLIFIED_CHINESE or TRADITIONAL_CHINESE exactly, so zh_CN and zh_TW match but zh_HK does
	 * not.
	 */
	public static boolean isChineseCarrier(Context mContext) {
		String IMSI = ((TelephonyManager) (mContext
				.getSystemService(Context.TELEPHONY_SERVICE)))
				.getSubscriberId();
		boolean isChineseCarrier = false;
		if (IMSI != null && IMSI.length() > 0) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
					|| IMSI.startsWith("46001") || IMSI.startsWith("46003")
					|| IMSI.startsWith("454")) {
				isChineseCarrier = true;
			}
		} else {
			isChineseCarrier = (mContext
					.getResources().getConfiguration().locale
					.equals(Locale.SIMPLIFIED_CHINESE) || mContext
					.getResources().getConfiguration().locale
					.equals(Locale.TRADITIONAL_CHINESE));
		}
		return isChineseCarrier;
	}

}
