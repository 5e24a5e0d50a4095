package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper class to facilitate getting the Google Play Services Advertising ID in
 * a background thread. Just call the
 * {@link #initAdClientInfo(android.content.Context)} at the time you would
 * like to collect that information in a background thread. When you need to
 * access the Google Play Services Advertising ID, simply call
 * {@link #getAdvertisingId()} and it will wait for the background task to
 * complete.
 */
public class AdvertisingIdHelper {

	private static final String TAG = AdvertisingIdHelper.class.getName();

	/**
	 * A non-null advertisingInfo or lastError means the lookup has finished; waiters test both.
	 */
	private volatile AdvertisingIdClient.Info advertisingInfo = null;
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private volatile Throwable lastError = null;
	private Context context;
	private static AdvertisingIdHelper instance;
	private final Object lock = new Object();

	/**
	 * The lookup starts as soon as the singleton is built.
	 */
	private AdvertisingIdHelper(Context context) {
		initAdClientInfo(context);
	}

	public static synchronized AdvertisingIdHelper getInstance(Context context) {
		if (instance == null) {
			instance = new AdvertisingIdHelper(context);
		}
		return instance;
	}

	/**
	 * This will initialize a background task to start collecting the Google
	 * Play Services Advertising ID to be used with
	 * {@link #getAdvertisingId()} when it completes.
	 * 
	 * @param context
	 *            a reference to the context you'd like to use for accessing the
	 *            Google Play Services Advertising ID.
	 */

	public void initAdClientInfo(Context context) {

		if (context == null) {
			Log.e(TAG, "'context' cannot be null");
		} else {
			this.context = context;
			// see if we need to collect the Google Play Services Advertising ID
			if (advertisingInfo == null && lastError == null) {
				executor.execute(new Runnable() {

					@Override
					public void run() {
						// The lock is held for the whole lookup, so getAdvertisingId blocks on
						// entering it until the lookup ends.
						synchronized (lock) {
							try {
								// make sure the Google Play Services library is
								// loaded
								Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
								// request the Google Play Services Advertising
								// ID
								advertisingInfo = AdvertisingIdClient
										.getAdvertisingIdInfo(
												AdvertisingIdHelper.this.context);
							} catch (ClassNotFoundException e) {
								lastError = e;
								Log.e(TAG,
										"Unable to find com.google.android.gms.ads.identifier.AdvertisingIdClient. Please add a reference to the google-play-services_lib library project.",
										e);
							} catch (Exception e) {
								lastError = e;
								Log.e(TAG,
										"Error getting Advertising ID", e);
							} finally {
								if (lock != null) {
									// Wakes waiters after success or failure, so getAdvertisingId
									// is never left waiting for a result.
									lock.notifyAll();
								}
							}
						}
					}

				});
			}
		}
	}

	/**
	 * This will return either the Google Play Services Advertising ID or null.
	 * If {@link #initAdClientInfo(android.content.Context)} has not been
	 * called, this method will return null.
	 */

	public String getAdvertisingId() {
		String adId = null;
		if (context == null) {
			Log.e(TAG,
					"'AdvertisingIdHelper.initAdClientInfo()' MUST be called before this method.");
		} else {
			// if the advertisingInfo hasn't been collected yet, wait for it.
			if (advertisingInfo == null && lastError == null) {
				try {
					synchronized (lock) {
						// the background task may have finished meanwhile
						if (advertisingInfo == null && lastError == null) {
							lock.wait();
						}
					}
				} catch (InterruptedException e) {
					// interrupted while waiting; fall through with what we have
				}
			}
			if (advertisingInfo != null) {
				// Still null here if the lookup failed or the wait was interrupted.
				adId = advertisingInfo.getId();
			}
		}
		return adId;
	}

}
