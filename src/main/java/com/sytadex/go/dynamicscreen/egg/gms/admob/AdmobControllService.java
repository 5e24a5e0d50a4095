/*
 * Keeps the ad-config upload scheduler running for the life of this service: creating the service
 * starts the shared scheduler, and destroying it stops the scheduler and cancels its alarm.
 */
package com.sytadex.go.dynamicscreen.egg.gms.admob;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.GameHelper;

public class AdmobControllService extends Service {

	private AdmobUploadScheduler scheduler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.v("AdmobControllService", "onCreate");
		super.onCreate();
		startScheduler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("AdmobControllService", "onStartCommand");
		// Start requests do no work here because the scheduler already started in onCreate, and
		// the system is not asked to recreate the service after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.v("AdmobControllService", "onDestroy");
		super.onDestroy();
		scheduler.stop();
	}

	/**
	 * 
	 * Start upload scheduler
	 */
	private void startScheduler() {
		scheduler = AdmobUploadScheduler.getInstance(
				GameHelper.getContext());
		scheduler.start();
	}

}
