package com.tortetix.gamesdk.event;

import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.statistics.StatisticsHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * The game's own events, recorded as operation statistics. GameSdk.init starts it in the main process only; events
 * recorded in other processes, or before init, are dropped.
 */
public class EventTracker {
    private static volatile boolean started = false;

    public static void init() {
        started = true;
    }

    /**
     * The event name is the statistic object, its data the detail as a JSON object.
     */
    public static void recordEvent(String name, Map<String, String> data) {
        if (!started) {
            return;
        }
        String detail = data != null ? new JSONObject(data).toString() : "";
        StatisticsHelper.uploadOperation(GameSdk.appContext, name, "event", "1", "", detail);
    }
}
