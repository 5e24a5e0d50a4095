/*
 * Posts notifications through one private notify helper. track reminds the user to open an
 * installed recommended app, showNotification posts the daily sign-in reminder from AwardManager's
 * config, and cancelNotification removes that reminder. App reminders use the package name's hash
 * as both notification id and request code, so each app gets its own entry. The sign-in reminder
 * uses one fixed id, so a new one replaces the old.
 */
package com.evrotia.commerce.tokencoin.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.databean.CoinConfig;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.main.award.IntegralwallAwardActivity;

/**
 * 通知栏提醒：已安装的推荐应用提醒用户打开以领取金币；每日签到提醒。
 */
public class InstallTracker {
	/**
	 * This is used both as the notification id and as the PendingIntent request code of the
	 * sign-in reminder.
	 */
	private static final int SIGN_IN_NOTIFICATION_ID = 0x7c0140;

	private static InstallTracker instance;

	private Context context;

	private InstallTracker(Context context) {
		this.context = context;
	}

	public static InstallTracker getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton does not hold on to the first
			// caller's Activity.
			instance = new InstallTracker(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 提醒用户打开已安装的推荐应用；点击通知即打开该应用。应用不存在或不能打开时不提醒。
	 */
	public void track(String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage(packageName);
		// Without a launch intent, for example when the app has no launcher activity or is not
		// installed, no reminder is posted.
		if (launch == null) {
			return;
		}
		CharSequence label = packageName;
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			label = pm.getApplicationLabel(info);
		} catch (PackageManager.NameNotFoundException e) {
			// When the app info cannot be read, no reminder is posted at all.
			return;
		}
		// NEW_TASK is needed because the activity is started from a notification, outside any task
		// of the caller.
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A request code per package keeps the pending intents of different apps apart;
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same code.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, packageName.hashCode(), launch,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notify(packageName.hashCode(), label, context.getString(R.string.tokencoin_notify_activate_hint),
				pendingIntent);
	}

	/**
	 * 每日签到提醒，内容来自激励页配置；点击打开激励页。
	 */
	public void showNotification() {
		CoinConfig.PushContent content = AwardManager.getInstance(context).getSignInNotification();
		// Either a title or a description is enough to post the reminder.
		if (content == null || (TextUtils.isEmpty(content.title) && TextUtils.isEmpty(content.desc))) {
			return;
		}
		// When the config names no tab, the reminder opens the sign-in tab.
		AwardViewType type = content.awardType != null ? content.awardType : AwardViewType.SIGN_IN;
		Intent intent = new Intent(context, IntegralwallAwardActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// IntegralwallAwardActivity reads this back through AwardViewType.values(), so both sides
		// depend on the same enum order.
		intent.putExtra("view_type", type.ordinal());
		// Automatic sign-in is asked for only when the sign-in tab is opened.
		intent.putExtra("AUTO_SIGN", type == AwardViewType.SIGN_IN);
		intent.putExtra("SHOW_INSUFFICIENT", false);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, SIGN_IN_NOTIFICATION_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notify(SIGN_IN_NOTIFICATION_ID, content.title, content.desc, pendingIntent);
	}

	public void cancelNotification() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(SIGN_IN_NOTIFICATION_ID);
	}

	/**
	 * The suppression covers the Notification.Builder constructor that takes no channel id.
	 */
	@SuppressWarnings("deprecation")
	private void notify(int id, CharSequence title, CharSequence text, PendingIntent pendingIntent) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.tokencoin_notify_coin)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id that is already shown replaces that notification instead of adding a
		// new one.
		manager.notify(id, notification);
	}
}
