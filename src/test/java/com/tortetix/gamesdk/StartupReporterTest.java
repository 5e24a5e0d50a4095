/*
 * Checks that the start-up report is sent when an activity comes to the foreground and is not sent
 * again on a quick return. Setting up the first activity leads to one report carrying the current
 * user's openid and a device object with a non-empty goid. That activity is then paused and
 * stopped and a new one is set up; after settle waits, the count is still one.
 */
package com.tortetix.gamesdk;

import static com.tortetix.gamesdk.SdkTestSupport.settle;
import static com.tortetix.gamesdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.GameSdkEndpoints;
import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartupReporterTest {
    private StandinServer server;

    @Before
    public void setUp() throws Exception {
        server = StandinServer.start();
        GameSdk.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void comingToTheForegroundReportsOnceInFiveMinutes() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();

        waitFor("the start-up report", () -> GameSdkEndpoints.startupReports().size() == 1);
        JSONObject report = new JSONObject(GameSdkEndpoints.startupReports().get(0));
        assertEquals(GameSdk.getCurrentUser().getOpenId(), report.getString("openid"));
        // The device field is itself a JSON string, so it is parsed a second time.
        assertFalse(new JSONObject(report.getString("device")).getString("goid").isEmpty());

        // Back to the background and at once to the foreground again.
        first.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        settle();
        // Five minutes cannot pass in the test, so only the within-the-window case is covered.
        assertEquals(1, GameSdkEndpoints.startupReports().size());
    }
}
