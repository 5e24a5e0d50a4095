/* Working replacement for the maker's network observer: a connectivity broadcast receiver that tells the registered
 * listeners (on the main thread) when the network or Wi-Fi goes up or down. */
package com.jb.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetStateObserver {
    private static NetStateObserver sInstance;

    private final Context mContext;
    private final List<OnNetStateChangeListener> mListeners = new ArrayList<OnNetStateChangeListener>();
    private boolean mRegistered;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChange(intent);
        }
    };
    private boolean mNetAvailable;
    private boolean mWifi;

    public interface OnNetStateChangeListener {
        void onNetStateChanged(boolean netAvailable);

        void onWifiStateChanged(boolean enable);
    }

    private NetStateObserver(Context context) {
        mContext = context;
    }

    public static synchronized NetStateObserver getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new NetStateObserver(app != null ? app : context);
        }
        return sInstance;
    }

    public void registerListener(OnNetStateChangeListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
            if (!mRegistered) {
                NetworkInfo info = activeNetwork();
                mNetAvailable = info != null && info.isConnected();
                mWifi = mNetAvailable && info.getType() == ConnectivityManager.TYPE_WIFI;
                mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                mRegistered = true;
            }
        }
    }

    public void unregisterListener(OnNetStateChangeListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private void onChange(Intent intent) {
        NetworkInfo info = activeNetwork();
        boolean available = info != null && info.isConnected();
        boolean wifi = available && info.getType() == ConnectivityManager.TYPE_WIFI;
        boolean netChanged = available != mNetAvailable;
        boolean wifiChanged = wifi != mWifi;
        mNetAvailable = available;
        mWifi = wifi;
        List<OnNetStateChangeListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<OnNetStateChangeListener>(mListeners);
        }
        for (OnNetStateChangeListener l : listeners) {
            if (netChanged) {
                l.onNetStateChanged(available);
            }
            if (wifiChanged) {
                l.onWifiStateChanged(wifi);
            }
        }
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
