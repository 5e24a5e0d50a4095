/*
 * Abstract base for the sync pages. It supplies ResultCode, which pairs a text color with a
 * message resource, plus a network-error dialog and a warning dialog that are each built once per
 * fragment and reused. It also declares the startBackup and onHide hooks, which
 * BackupRestoreActivity.showFragment calls on the shown and the hidden fragments. The dialogs and
 * getBackupActivity all rely on getActivity, so they need the fragment to be attached.
 */
package com.sytadex.go.dynamicscreen.egg.data.sync;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.R;

public abstract class BaseFragment extends Fragment {
    /**
     * Success shows the completed text in black; failure shows the failed text in red. Subclasses
     * read both values in their result display.
     */
    protected enum ResultCode {
        RESULT_SUCCESS(Color.BLACK, R.string.sync_data_tip_completed),
        RESULT_FAILED(Color.RED, R.string.sync_data_tip_failed);

        private int color;
        private int msgResId;

        public int getColor() {
            return color;
        }

        public int getMsgResId() {
            return msgResId;
        }

        private ResultCode( int color,  int msg) {
            this.color = color;
            this.msgResId = msg;
        }
    }

    private Dialog networkErrorDialog;
    private WarningDialog warningDialog;

    /**
     * Returns the host only when it is a BackupRestoreActivity. It returns null when the fragment
     * is detached or hosted elsewhere, so callers must check.
     */
    protected BackupRestoreActivity getBackupActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof BackupRestoreActivity) {
                return (BackupRestoreActivity) activity;
            }
        }

        return null;
    }

    protected void showNetworkError() {
        // Built on the first call with the shared dialog style, and its OK button dismisses it.
        // Later calls reuse the same instance.
        if (networkErrorDialog == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.syncdata_dialog_network_error, null);
            Button okButton = (Button) contentView.findViewById(R.id.ok);
            networkErrorDialog = new Dialog(getActivity(),R.style.dialog);
            networkErrorDialog.setContentView(contentView);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick( View v) {
                    networkErrorDialog.dismiss();
                }
            });
            networkErrorDialog.setCancelable(true);
            networkErrorDialog.setCanceledOnTouchOutside(true);
            networkErrorDialog.show();
        }
        networkErrorDialog.show();
    }

    /**
     * The one WarningDialog gets a new message and yes listener on each call, so the most recent
     * caller's listener is the one that runs.
     */
    protected void showWarning(String msg, View.OnClickListener yesListener) {
        if (warningDialog == null) {
            warningDialog = new WarningDialog(getActivity(),R.style.dialog);
        }
        warningDialog.setMessage(msg);
        warningDialog.setYesListener(yesListener);
        warningDialog.show();
    }

    protected void dismissWarning() {
        if (warningDialog != null) {
            warningDialog.dismiss();
        }
    }

    /**
     * An inner class, because it inflates its layout through the enclosing fragment's getActivity.
     * It must therefore be created while the fragment is attached.
     */
    private class WarningDialog extends Dialog {
        private TextView descriptionView;
        private Button yesButton;
        private Button noButton;

        private View.OnClickListener yesListener;
        private View.OnClickListener noListener;

        public WarningDialog( Context context,  int theme) {
            super(context, theme);
            setupViews();
        }

        private void setupViews() {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.syncdata_dialog_warning, null);
            descriptionView = (TextView) contentView.findViewById(R.id.description);
            yesButton = (Button) contentView.findViewById(R.id.yes);
            noButton = (Button) contentView.findViewById(R.id.no);
            yesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick( View v) {
                    // Yes runs the listener and closes the dialog only when a listener is set;
                    // with none, the button does nothing. No always dismisses, after running
                    // noListener if one exists.
                    if (yesListener != null) {
                        yesListener.onClick(v);
                        dismiss();
                    }
                }
            });
            noButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick( View v) {
                    if (noListener != null) {
                        noListener.onClick(v);
                    }
                    dismiss();
                }
            });
            setContentView(contentView);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }

        public void setMessage( String message) {
            descriptionView.setText(message);
        }

        public void setYesListener( View.OnClickListener yesListener) {
            this.yesListener = yesListener;
        }
    }

    /**
     * Called on the fragment being shown, while onHide is called on each fragment being hidden.
     */
    abstract void startBackup();

    abstract void onHide();
}
