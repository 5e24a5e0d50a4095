package com.sytadex.go.dynamicscreen.egg;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.orhanobut.logger.d;

public class PetThreadDaemonService extends Service {
	public static final boolean isApi18OrLater = Build.VERSION.SDK_INT >= 18;

	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		Notification n = new Notification();
		n.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		
		try{
		// Below API 18 this service goes to the foreground itself with an empty notification. From
		// API 18 on, it starts PetInnerService instead.
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(1, n);
		} else {
			startService(new Intent(this, PetInnerService.class));
		}
		}catch(NullPointerException e){
			e.printStackTrace();
			//空指针异常说明 前台服务未开启
			d.a((Object) "前台服务未开启");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Restarts any pet thread that is missing or has died.
		ensureServicesRunning();

		// 重新设置闹铃
		long now = System.currentTimeMillis();
		// Reschedules this same intent one minute from now, then stops, so the checks repeat while
		// the alarm keeps firing. AlarmManager.set replaces an earlier alarm that used a matching
		// PendingIntent.
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(
				AlarmManager.RTC_WAKEUP, now + 60 * 1000, pi);

		this.stopSelf();
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	public void ensureServicesRunning() {		
		if (DynamicScreenApplication.petLifeThread == null || !DynamicScreenApplication.petLifeThread.isAlive()) {
			DynamicScreenApplication.startLifeThread();
		}


		if (DynamicScreenApplication.petRandomNeedThread == null || !DynamicScreenApplication.petRandomNeedThread.isAlive()) {
			DynamicScreenApplication.startRandomThinkThread();
		}

		if (DynamicScreenApplication.petBaseNeedThread == null || !DynamicScreenApplication.petBaseNeedThread.isAlive()) {
			DynamicScreenApplication.startBaseThinkThread();
		}

	}

	
	

	public static class PetInnerService extends Service {

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {

			Notification fooNotification = new Notification();
			try {
				// Sets priority to -2 through reflection. If the field is missing, the failure is
				// only logged and the service still goes to the foreground.
				java.lang.reflect.Field field = fooNotification.getClass()
						.getField("priority");
				field.setInt(fooNotification, -2);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Goes to the foreground with id 1, then immediately removes the notification and
			// stops.
			startForeground(1, fooNotification);

			stopForeground(true);
			this.stopSelf();

			return super.onStartCommand(intent, flags, startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

	}
}
