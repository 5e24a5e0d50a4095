/*
 * Shows the full-screen egg hatch screen, whose layout holds an EPMHatchSurfaceView that draws the
 * animation. start() cancels the app notification and launches the screen in a new task.
 * onCreate() stores the Activity and its view in static fields, hides the side pet and reports a
 * birth event. stop() or onDestroy() releases the view's renderer and clears those fields.
 */
package com.sytadex.go.dynamicscreen.egg.hatch;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.GameHelper;

/**
 * Activity for hatching eggs. Hosts the hatch animation surface view.
 */
public class EPMHatchActivity extends Activity {

    private static EPMHatchSurfaceView surfaceView;
    private static EPMHatchActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView(), otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.epm_hatch_activity_layout);
        // Static references let stop() finish this screen and release its renderer from code that
        // has no handle on the Activity. Both are cleared there or in onDestroy(), so a second stop()
        // does nothing.
        instance = this;
        surfaceView = (EPMHatchSurfaceView) findViewById(R.id.epm_hatch_surfaceview);

        GameHelper.setSidePetShown(false);
        EventTracker.getInstance().trackBirth();
    }

    @Override
    protected void onDestroy() {
        // Only the Activity that is currently recorded clears the statics, so an older instance
        // that is being destroyed cannot release a newer instance's view.
        if (instance == this) {
            if (surfaceView != null) {
                surfaceView.release();
                surfaceView = null;
            }
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Start this Activity. Cancels the app's notification first.
     */
    public static void start(Context context) {
        if (context != null) {
            try {
                cancelNotification();
                Intent intent = new Intent(context, EPMHatchActivity.class);
                // NEW_TASK is required when the context is not an Activity. Any failure in
                // cancelling or starting is swallowed, so the caller gets no signal.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                GameHelper.setSidePetShown(false);
            } catch (Exception e) {
            }
        }
    }

    private static void cancelNotification() {
        NotificationManager nm = (NotificationManager) GameHelper.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id used here is the int value of R.string.app_name, so this cancels
        // whatever was posted under that same id.
        nm.cancel(R.string.app_name);
    }

    public static void stop() {
        if (surfaceView != null) {
            surfaceView.release();
            surfaceView = null;
        }
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }
}
