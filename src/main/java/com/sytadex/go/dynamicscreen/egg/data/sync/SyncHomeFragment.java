/*
 * Entry page of the backup and restore flow: it inflates a layout with two items, and a click on
 * either asks the hosting BackupRestoreActivity to show the backup or the restore fragment. The
 * base-class hooks startBackup and onHide do nothing here.
 */
package com.sytadex.go.dynamicscreen.egg.data.sync;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytadex.go.dynamicscreen.egg.R;

/**
 * 备份、恢复主页：进入备份页或恢复页
 */
public class SyncHomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container only supplies layout parameters, and the fragment
        // manager attaches the view.
        View contentView = inflater.inflate(R.layout.syncdata_home_main, container, false);
        contentView.findViewById(R.id.syncdata_home_backup).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                open(BackupRestoreActivity.FragmentName.FRAGMENT_BACKUP);
            }
        });
        contentView.findViewById(R.id.syncdata_home_restore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                open(BackupRestoreActivity.FragmentName.FRAGMENT_RESTORE);
            }
        });
        return contentView;
    }

    private void open(BackupRestoreActivity.FragmentName fragmentName) {
        BackupRestoreActivity activity = getBackupActivity();
        // When no activity is returned, the click is simply ignored.
        if (activity != null) {
            activity.showFragment(fragmentName, true);
        }
    }

    @Override
    void startBackup() {
    }

    @Override
    void onHide() {
    }
}
