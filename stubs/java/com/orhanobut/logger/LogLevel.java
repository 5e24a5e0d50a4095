/* Working replacement for the Logger library's LogLevel (com.orhanobut.logger): NONE silences the Logger.
 * The app only ever sets NONE; while no level is set, everything is logged. */
package com.orhanobut.logger;

public enum LogLevel {
    NONE
}
