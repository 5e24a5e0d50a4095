/* Working replacement for the maker's package observer: a broadcast receiver for package added/replaced/removed
 * that tells the registered listeners (on the main thread) which package changed. */
package com.jb.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class AppChangeObserver {
    private static AppChangeObserver sInstance;

    private final Context mContext;
    private final List<OnAppChangedListener> mListeners = new ArrayList<OnAppChangedListener>();
    private boolean mRegistered;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChange(intent);
        }
    };

    public interface OnAppChangedListener {
        void onAppInstalled(String packageName);

        void onAppUninstalled(String packageName);

        void onAppReplaced(String packageName);
    }

    private AppChangeObserver(Context context) {
        mContext = context;
    }

    public static synchronized AppChangeObserver getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new AppChangeObserver(app != null ? app : context);
        }
        return sInstance;
    }

    public void registerListener(OnAppChangedListener listener) {
        synchronized (mListeners) {
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
            if (!mRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                mContext.registerReceiver(mReceiver, filter);
                mRegistered = true;
            }
        }
    }

    public void unregisterListener(OnAppChangedListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    private void onChange(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        List<OnAppChangedListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<OnAppChangedListener>(mListeners);
        }
        for (OnAppChangedListener l : listeners) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
                l.onAppInstalled(pkg);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
                l.onAppUninstalled(pkg);
            } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                l.onAppReplaced(pkg);
            }
        }
    }
}
