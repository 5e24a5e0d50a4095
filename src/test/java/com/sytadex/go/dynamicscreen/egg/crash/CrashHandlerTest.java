package com.sytadex.go.dynamicscreen.egg.crash;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.idle;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.EggTestSupport;
import com.sytadex.go.dynamicscreen.egg.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Crash handler: an uncaught exception in the app's process goes to the push SDK's CrashReporter; one in
 * another of its processes goes there through CrashBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A thread of this process that dies of an uncaught exception. */
    private static void crash(Throwable throwable) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw (RuntimeException) throwable;
        });
        thread.start();
        thread.join();
    }

    /** The throwables CrashReporter has logged as reported crashes. */
    private static List<Throwable> reported() {
        return ShadowLog.getLogsForTag("CrashReporter").stream()
                .filter(log -> log.type == Log.ERROR)
                .map(log -> log.throwable)
                .collect(Collectors.toList());
    }

    private boolean crashBroadcastSent() {
        return EggTestSupport.broadcasts().stream()
                .anyMatch(intent -> "com.tortetix.firebase.CRASH_RECERVER".equals(intent.getAction()));
    }

    @Test
    public void crashesReachCrashReporter() throws Exception {
        EggTestSupport.setUpDevice();
        launch(MainActivity.class);

        // The app's own process: reported at once; with no earlier handler the process ends (Robolectric records it).
        RuntimeException inApp = new IllegalStateException("in the app's process");
        crash(inApp);
        assertTrue(reported().contains(inApp));
        assertFalse(crashBroadcastSent());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Another process of the app (the name the system lists for this pid): handed to the main process's receiver.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":side", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(other));
        RuntimeException inOther = new IllegalArgumentException("in another process");
        crash(inOther);
        assertTrue(crashBroadcastSent());
        assertFalse(reported().contains(inOther));
        idle();
        assertTrue(reported().contains(inOther));
        assertTrue(ShadowLog.getLogsForTag("Pululu").stream()
                .anyMatch(log -> log.type == Log.INFO && log.msg.equals("子进程异常......")));
    }
}
