/*
 * Turns incoming push message strings into stored gifts and a status-bar notification. The message
 * handler parses the string as JSON and goes on only when mCategory is 1. It then builds a gift
 * record, saves it to GiftCache and sets the new-gift flag. Next it posts an ongoing notification
 * that opens FBGiftReceiveListActivity with the message id, and reports a show event. The other
 * overrides are empty or only log.
 */
package com.sytadex.go.dynamicscreen.egg.wecloud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.core.AdvertisingStatsReporter;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGiftReceiveListActivity;
import com.sytadex.go.dynamicscreen.egg.network.GiftCache;
import com.orhanobut.logger.d;

import io.wecloud.message.ClientService;
import io.wecloud.message.d.b;

import org.json.JSONException;
import org.json.JSONObject;

public class WeCloudPushService extends ClientService {

	@Override
	protected void a(Context context, int code) {
	}


	@Override
    protected void a_5() { }
	
	@Override
    protected void b() { }

	@Override
	protected void a(b message) {
		Log.d("Pululu", "onNotifyMessageReceived:" + message);
	}

	@Override
	protected void a(Context context, long msgId, String title,
			String detail, String url, int other, String extra, int type) {
	}

	/**
	 * Parses the incoming string as JSON; only category 1 goes on. A string that is not JSON
	 * leaves jmsg null and category 0, so nothing is stored or shown.
	 */
	@Override
	protected void a(Context context, String msg) {
		d.a("onMessage:" + msg);
		JSONObject jmsg = null;
		int category = 0;
		String title = null;
		String abstractInfo = null;
		JSONObject jsonGift = null;
		String messageId = null;
		try {
			jmsg = new JSONObject(msg);
			// optInt yields 0 when mCategory is missing or not numeric, which is treated the same
			// as any other skipped category.
			category = jmsg.optInt("mCategory");
			messageId =jmsg.optString("message_id");
		} catch (JSONException e) {
			e.printStackTrace();
			d.a("category异常：" + e, new Object[0]);
		}
		if (category == 1 ) {
			try {
				// Builds the gift record that GiftCache stores. Request id, code, message and type
				// are copied from the push; mIsNew is false, and the created time and the sender's
				// id and name are empty strings.
				jsonGift = new JSONObject();
				title = jmsg.optString("title");
				abstractInfo = jmsg.optString("abstract");
				String mRequestId = jmsg.optString("mRequestId");
				boolean mIsNew = false;
				String  mCode= jmsg.optString("mCode");
				String mMessage = jmsg.optString("mMessage");
				String  mType= jmsg.optString("mType");
				jsonGift.put("mRequestId", mRequestId);
				jsonGift.put("mIsNew", mIsNew);
				jsonGift.put("mCode", mCode);
				jsonGift.put("mMessage", mMessage);
				jsonGift.put("mType", mType);
				jsonGift.put("mCreatedTime", "");
				JSONObject sendsMsg =new JSONObject();
				sendsMsg.put("mId", "");
				sendsMsg.put("mName", "");
				jsonGift.put("mSender", sendsMsg);
			} catch (Exception e) {
				e.printStackTrace();
				d.a("jsonGift异常：" + e, new Object[0]);
			}
			GiftCache.appendGift(getApplicationContext(), jsonGift.toString());
			GiftCache.setNewFlag(getApplicationContext());
			// 通知告警
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent i = new Intent(context, FBGiftReceiveListActivity.class);
			i.putExtra("messageId", messageId);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its messageId
			// extra is replaced by the latest message's id.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.icon)
					.setContentTitle(title) // 设置标题
					.setTicker(title) // status栏中显示的内容
					.setContentText(abstractInfo)
					.setContentIntent(pendingIntent);
			// An ongoing notification cannot be swiped away by the user.
			builder.setOngoing(true);
			Notification notification;
			// Builder.build exists only from API 16; older releases use getNotification.
			if (Build.VERSION.SDK_INT < 16)
				notification = builder.getNotification();
			else {
				notification = builder.build();
			}
			notification.defaults = Notification.DEFAULT_ALL;
			// Fixed id 1 means each gift notification replaces the previous one instead of
			// stacking.
			mNotificationManager.notify(1, notification);
			// The show event carries the message id from the push, which is an empty string when
			// message_id was absent.
			AdvertisingStatsReporter.reportAdvertisingEvent(this, messageId, "show");
		}
		
	}
}
