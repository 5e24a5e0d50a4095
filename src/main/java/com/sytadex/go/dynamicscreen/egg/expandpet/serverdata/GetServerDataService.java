/*
 * Ties the fetch schedule to the service's life: creating the service gets the scheduler and
 * requests a fetch, and destroying it cancels the alarm and unregisters the receiver.
 * onStartCommand does no work, so repeated start requests do not fetch again. START_NOT_STICKY
 * means the system does not restart the service after killing it.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.GameHelper;

public class GetServerDataService extends Service {
	private GetServerDataScheduler scheduler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.v("GetServerDataService", "onCreate");
		super.onCreate();
		initScheduler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v("GetServerDataService", "onStartCommand");
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.v("GetServerDataService", "onDestroy");
		super.onDestroy();
		scheduler.cancelSchedule();
	}
	
	private void initScheduler() {
		// The scheduler is built from GameHelper's context, not this service, so its receiver is
		// registered on that context.
		scheduler = GetServerDataScheduler.getInstance(GameHelper.getContext());
		scheduler.requestFetch();
	}

}
