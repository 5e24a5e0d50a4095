package com.sytadex.go.dynamicscreen.egg.core;

import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.follow;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.launch;
import static com.sytadex.go.dynamicscreen.egg.EggTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.sytadex.go.dynamicscreen.egg.EggTestSupport;
import com.sytadex.go.dynamicscreen.egg.MainActivity;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.gostaticsdk.database.DataBaseHelper;
import com.tortetix.gamesdk.GameSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameSdkEndpoints;

/**
 * Statistics at the first start: the launcher opens the hatch screen, whose "birth" event (core.EventTracker, through
 * the game SDK's protocol 59) is recorded by the statistics stand-in, and the game SDK's start-up report reaches the
 * stand-in server. (The advertising reports, protocol 27, are asserted with the pushes that send them: PushTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private DataBaseHelper statistics;

    @Test
    public void theFirstStartIsReportedAndItsEventsRecorded() throws Exception {
        EggTestSupport.setUpDevice();
        launch(MainActivity.class);
        follow(EPMHatchActivity.class);

        waitFor("the birth event", () -> recorded("59||%||birth||event||1||"));
        waitFor("the start-up report", () -> GameSdkEndpoints.startupReports().size() == 1);
        JSONObject report = new JSONObject(GameSdkEndpoints.startupReports().get(0));
        assertEquals(GameSdk.getCurrentUser().getOpenId(), report.getString("openid"));
    }

    /** Whether the statistics stand-in has recorded a line matching the LIKE pattern. */
    private boolean recorded(String pattern) {
        if (statistics == null) {
            statistics = new DataBaseHelper(RuntimeEnvironment.getApplication());
        }
        try (Cursor rows = statistics.query(DataBaseHelper.TABLE_STATISTICS, new String[] {"data"}, "data LIKE ?",
                new String[] {pattern + "%"}, null)) {
            return rows.getCount() > 0;
        }
    }
}
