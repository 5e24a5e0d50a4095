/*
 * Writes Android log lines prefixed with the thread name and the calling file, method and line,
 * but only while debugEnabled is set. Each public log method captures a stack trace, stores the
 * caller's frame in shared static fields, then formats from them. The methods are synchronized on
 * the class, so one call's recorded caller cannot be overwritten by another before it is
 * formatted.
 */
package com.tortetix.gamesdk;

import android.util.Log;

/**
 * 日志类
 */

public class GameLog {
    static String tag = "GameSdk";
    /*是否输出日志*/
    static boolean debugEnabled = false;
    /*当前的文件名*/
    static String fileName;
    /*当前调用的方法名*/
    static String methodName;
    /*调用处的行号*/
    static int lineNumber;

    public static void setDebugEnabled(boolean enabled) {
        GameLog.debugEnabled = enabled;
    }


    /**
     * Example output: "main[Foo.java:bar:42]message".
     */
    private static String formatMessage(String mess) {
        StringBuilder sb = new StringBuilder();
        sb.append(Thread.currentThread().getName()).append("[")
                .append(fileName).append(":").append(methodName).append(":")
                .append(lineNumber).append("]").append(mess);
        return sb.toString();
    }

    /**
     * 记录调用处的信息
     */
    private static void recordCaller(StackTraceElement[] steArray) {
        // The Throwable is created inside the public log method, so index 0 is that method and
        // index 1 is its caller.
        fileName = steArray[1].getFileName();
        methodName = steArray[1].getMethodName();
        lineNumber = steArray[1].getLineNumber();
    }

    public static synchronized void logError(String message) {
        if (debugEnabled) {
            recordCaller(new Throwable().getStackTrace());
            Log.e(tag, formatMessage(message));
        }
    }

    /**
     * The tag parameter shadows the static field, so this tag is used only for this line.
     */
    public static synchronized void logErrorWithTag(String tag, String message) {
        if (debugEnabled) {
            recordCaller(new Throwable().getStackTrace());
            Log.e(tag, formatMessage(message));
        }
    }

    public static synchronized void logDebug(String message) {
        if (debugEnabled) {
            recordCaller(new Throwable().getStackTrace());
            Log.d(tag, formatMessage(message));
        }
    }

    public static synchronized void logDebugWithTag(String tag, String message) {
        if (debugEnabled) {
            recordCaller(new Throwable().getStackTrace());
            Log.d(tag, formatMessage(message));
        }
    }
}
