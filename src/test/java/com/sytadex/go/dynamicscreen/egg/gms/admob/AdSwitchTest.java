/*
 * Checks that the ad config fetch sets the mini-games' ad switches. The system property gives the
 * switch values, creating AdmobControllService schedules the upload alarm, and the test fires that
 * alarm by hand. AdmobSwitchState is then polled until the start switch turns on.
 */
package com.sytadex.go.dynamicscreen.egg.gms.admob;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.sytadex.go.dynamicscreen.egg.EggTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job: the ad-config fetch sets the mini-games' ad switches. */
@RunWith(RobolectricTestRunner.class)
public class AdSwitchTest {
    @Test
    public void adConfigFetchedAtStartSetsTheMiniGamesAdSwitches() throws Exception {
        // The start-of-game switch on, the game-over one off.
        System.setProperty("standin.admob.switches", "1:2,2:1");
        EggTestSupport.setUpDevice();
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(AdmobControllService.class).create();
        // The scheduler's first alarm is due at once; the system fires it.
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Only the upload alarm is fired, and any other alarm the service scheduled is left
            // alone; send() delivers the saved intent as the alarm manager would.
            if (AdmobUploadScheduler.ACTION_UPLOAD.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
            }
        }
        AdmobSwitchState state = AdmobSwitchState.getInstance(app);
        // The fetch finishes on another thread, so the start switch is polled first; the over
        // switch is checked only once the config has been applied.
        waitFor("the ad config", state::isSwitchStart);
        assertFalse(state.isSwitchOver());
    }
}
