package com.tortetix.gamesdk.base.log;

import com.tortetix.gamesdk.GameLog;

/**
 * The game SDK's log for the app's own lines; shown when the SDK's debug log is on.
 */
public class GameSdkLogger {

    public static void log(String message) {
        GameLog.logDebug(message);
    }
}
