package com.sytadex.go.dynamicscreen.egg;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.findSurface;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.tapDesignFraction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.setting.SettingActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * Side pet: the Settings switch shows the floating pet (TopViewSuspendedService), on all screens or on the
 * home screen only; dragging it offers exit, home and hide, and a drop on each does what it says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SidePetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What ActivityManager reports as the top task: the app's own screen, or the launcher once the user left. */
    private void topTask(String pkg) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, pkg + ".Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** Settings' side-pet row, a choice (0 all screens, 1 home screen only); runs the service the switch starts. */
    private ServiceController<TopViewSuspendedService> switchOn(SettingActivity settings, int choice) {
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.switch_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TopViewSuspendedService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(TopViewSuspendedService.class, started).create().startCommand(0, 1);
    }

    /** The floating pet in the window manager's views. */
    private SideSurfaceView sidePet() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof SideSurfaceView) {
                return (SideSurfaceView) view;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rawX, rawY, 0));
        idle();
    }

    /** Forgets the services stopped so far. */
    private void forgetStoppedServices() {
        while (shadowOf(app).getNextStoppedService() != null) {
            // drained
        }
    }

    /** Drags the pet from the middle of the screen; the drop targets open. */
    private ShortcutActivity drag(SideSurfaceView pet) {
        touch(pet, MotionEvent.ACTION_DOWN, 360, 640);
        touch(pet, MotionEvent.ACTION_MOVE, 330, 700);
        ShortcutActivity targets = follow(ShortcutActivity.class);
        assertEquals(View.VISIBLE, targets.findViewById(R.id.iv_exit).getVisibility());
        assertEquals(View.VISIBLE, targets.findViewById(R.id.iv_home).getVisibility());
        assertEquals(View.VISIBLE, targets.findViewById(R.id.iv_hide).getVisibility());
        return targets;
    }

    /**
     * Drops in the bottom strip (the last 86 dp), at x: on this 720 px wide screen exit is below 240, home up to 480,
     * hide beyond.
     */
    private void drop(SideSurfaceView pet, float x) {
        touch(pet, MotionEvent.ACTION_MOVE, x, 1200);
        touch(pet, MotionEvent.ACTION_UP, x, 1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the slide back to the edge
    }

    @Test
    public void switchShowsThePetAndItsDropTargetsWork() throws Exception {
        // Past the first-run guide, which holds every other touch.
        ElectronicPetMachineActivity pet = EggTestSupport.petScreenAfterFirstRunGuide();
        topTask(app.getPackageName());
        // The pet screen's setting button, kept as a controller to pause and resume it.
        tapDesignFraction(findSurface(pet.getWindow().getDecorView()), 0.85f, 0.22f);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();

        // The switch: the service puts the pet in its own window, hidden while the app is in front.
        ServiceController<TopViewSuspendedService> service = switchOn(settings.get(), 0);
        assertTrue(StatusFlags.getInstance(app).getFlag2());
        SideSurfaceView side = sidePet();
        assertNotNull("side pet in the window manager", side);
        assertEquals(View.INVISIBLE, side.getVisibility());
        // The user leaves the app: the pet shows.
        topTask("com.example.launcher");
        settings.pause();
        idle();
        assertEquals(View.VISIBLE, side.getVisibility());

        // Home: the pet screen opens and the drop targets close.
        ShortcutActivity targets = drag(side);
        drop(side, 360);
        assertTrue(targets.isFinishing());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ElectronicPetMachineActivity.class.getName(), opened.getComponent().getClassName());

        // Hide: the service stops and the switch is cleared.
        targets = drag(side);
        forgetStoppedServices();
        drop(side, 600);
        assertTrue(targets.isFinishing());
        assertEquals(TopViewSuspendedService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(StatusFlags.getInstance(app).getFlag2());
        service.destroy(); // as the system ends a stopped service: its window goes
        assertNull("side pet removed", sidePet());

        // Back in Settings, on again for the home screen only: the pet follows the app in front, shown on the home
        // screen (the launcher's) and gone over another app. Exit ends the app: notification, pet threads, service,
        // process.
        topTask(app.getPackageName());
        settings.resume();
        service = switchOn(settings.get(), 1);
        side = sidePet();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, launcher);
        topTask("com.example.launcher");
        settings.pause();
        idle();
        assertEquals(View.VISIBLE, side.getVisibility());
        topTask("com.example.other");
        EggTestSupport.waitFor("the pet gone over another app", () -> sidePet().getVisibility() == View.GONE);
        topTask("com.example.launcher");
        EggTestSupport.waitFor("the pet back on the home screen", () -> sidePet().getVisibility() == View.VISIBLE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(R.string.app_name));
        assertNotNull(DynamicScreenApplication.petLifeThread);
        targets = drag(side);
        forgetStoppedServices();
        drop(side, 100);
        assertTrue(targets.isFinishing());
        assertNull(shadowOf(nm).getNotification(R.string.app_name));
        assertNull(DynamicScreenApplication.petLifeThread);
        assertEquals(TopViewSuspendedService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
