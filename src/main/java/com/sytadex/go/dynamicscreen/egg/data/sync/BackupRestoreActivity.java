/*
 * Hosts the home, backup and restore fragments declared in its layout, and switches between them
 * in one transaction that shows one and hides the rest. onCreate first collects the fragments into
 * a map and shows home. It then starts a background thread that fetches an access token for the
 * stored id and saves it in preferences. The back key returns to home from the other fragments
 * before leaving the activity.
 */
package com.sytadex.go.dynamicscreen.egg.data.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.gamesdk.account.token.GameSdkLogger;

import java.util.HashMap;

/**
 * 备份、恢复数据主界面
 */
public class BackupRestoreActivity extends FragmentActivity {
    private FragmentManager fragmentManager;
    /**
     * Holds only the fragments actually found in the layout; a missing one is skipped, and
     * showFragment then ignores it.
     */
    private HashMap<FragmentName, BaseFragment> fragments;
    /**
     * Set by showFragment. If the requested fragment is not in the map, this keeps its earlier
     * value.
     */
    private BaseFragment currentFragment;
    private boolean resumed = false;

    enum FragmentName {
        FRAGMENT_HOME,
        FRAGMENT_BACKUP,
        FRAGMENT_RESTORE
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncdata_backup_restore_main);
        initFragments();
        fetchAccessToken();
    }

    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        fragments = new HashMap<FragmentName, BaseFragment>();
        FragmentName[] fs = FragmentName.values();
        for (FragmentName f : fs) {
            BaseFragment fragment = null;
            switch (f) {
                case FRAGMENT_HOME:
                    // findFragmentById finds layout-declared fragments only after setContentView,
                    // so initFragments must run after it.
                    fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.homeFragment);
                    break;
                case FRAGMENT_BACKUP:
                    fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.backupFragment);
                    break;
                case FRAGMENT_RESTORE:
                    fragment = (BaseFragment) fragmentManager.findFragmentById(R.id.restoreFragment);
                    break;
                default:
                    break;
            }
            if (fragment != null) {
                fragments.put(f, fragment);
            }
        }

        showFragment(FragmentName.FRAGMENT_HOME, false);
    }

    private void fetchAccessToken() {
        final UtilsPreferences utilsPreferences = UtilsPreferences.getInstance();
        // Read on the UI thread, defaulting to an empty string when unset.
        final String facebookId = utilsPreferences.getString("facebook_id","");

        // fetchToken runs on its own thread so onCreate does not wait for it. Its result
        // overwrites any earlier "access_token" value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = GameSdkLogger.fetchToken(facebookId);
                utilsPreferences.setString("access_token",s);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static void start2(Context context) {
        // An application context needs FLAG_ACTIVITY_NEW_TASK, which lets callers such as services
        // or receivers start this activity.
        Intent intent = new Intent(context.getApplicationContext(),
                BackupRestoreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        boolean ret = false;
        // Back from backup or restore shows home and consumes the event. Back on home, or any
        // other key, gets the default handling, such as finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != fragments.get(FragmentName.FRAGMENT_HOME)) {
                showFragment(FragmentName.FRAGMENT_HOME, false);
                ret = true;
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * The loop shows the target, records it as currentFragment, hides every other fragment and
     * calls onHide on each. For example, showFragment(FRAGMENT_BACKUP, false) hides home and
     * restore and then calls BackupFragment.startBackup, which begins the upload. Every switch,
     * including the one to home during onCreate, calls startBackup on the shown fragment. commit
     * only schedules the transaction, so startBackup runs before the show and hide take effect.
     */
    void showFragment(FragmentName fragmentIndex, boolean addToBackStack) {
        if (fragmentIndex == null) {
            return;
        }
        Log.d("BackupRestoreActivity", "showFragment :" +
                "fragmentIndex =" + fragmentIndex.toString());
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (FragmentName f : fragments.keySet()) {
            BaseFragment fragment = fragments.get(f);
            if (f == fragmentIndex) {
                transaction.show(fragment);
                currentFragment = fragment;
            } else {
                transaction.hide(fragment);
                fragment.onHide();
            }
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
        currentFragment.startBackup();

        switch (fragmentIndex) {
            case FRAGMENT_BACKUP:
                break;
            case FRAGMENT_RESTORE:
                break;
            default:
                break;
        }
    }
}
