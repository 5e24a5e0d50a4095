/* Working replacement for the Logger library (com.orhanobut.logger), with the short names the app calls:
 * Logger.a(tag) starts the settings chain (method count, thread info, level, method offset, adapter); each log call
 * writes its message, with the thread name and caller lines if set, through the adapter (android.util.Log by
 * default), unless the level is NONE. */
package com.orhanobut.logger;

import android.util.Log;

public final class Logger {
    private static final Settings SETTINGS = new Settings();

    private Logger() {
    }

    /** Sets the tag and returns the settings, for the chain a(methodCount).a().a(level).b(methodOffset).a(adapter). */
    public static Settings a(String tag) {
        SETTINGS.mTag = tag;
        return SETTINGS;
    }

    /** Logs the object's text at debug priority. */
    public static void a(Object object) {
        log(Log.DEBUG, String.valueOf(object));
    }

    /** Logs the formatted message at error priority. */
    public static void a(String message, Object... args) {
        log(Log.ERROR, format(message, args));
    }

    /** Logs the formatted message at info priority. */
    public static void b(String message, Object... args) {
        log(Log.INFO, format(message, args));
    }

    /** Logs the object's text at debug priority. */
    public static void d(Object object) {
        log(Log.DEBUG, String.valueOf(object));
    }

    /** Logs the formatted message at debug priority. */
    public static void d(String message, Object... args) {
        log(Log.DEBUG, format(message, args));
    }

    private static String format(String message, Object... args) {
        if (message == null) {
            return "null";
        }
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    private static void log(int priority, String message) {
        Settings s = SETTINGS;
        if (s.mLevel == LogLevel.NONE) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (s.mShowThreadInfo) {
            text.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        text.append(message);
        if (s.mMethodCount > 0) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            int first = 0;
            while (first < trace.length && trace[first].getClassName().startsWith("com.orhanobut.logger.")) {
                first++;
            }
            first += s.mMethodOffset;
            for (int i = first; i < trace.length && i < first + s.mMethodCount; i++) {
                text.append("\n    at ").append(trace[i]);
            }
        }
        LogAdapter adapter = s.mAdapter;
        String out = text.toString();
        if (adapter == null) {
            Log.println(priority, s.mTag, out);
        } else if (priority == Log.ERROR) {
            adapter.e(s.mTag, out);
        } else if (priority == Log.INFO) {
            adapter.i(s.mTag, out);
        } else {
            adapter.d(s.mTag, out);
        }
    }

    /** The Logger's settings; each setter returns them for the next call of the chain. */
    public static final class Settings {
        private String mTag = "Logger";
        private int mMethodCount;
        private boolean mShowThreadInfo = true;
        private LogLevel mLevel;
        private int mMethodOffset;
        private LogAdapter mAdapter;

        /** Number of caller lines shown under each message. */
        public Settings a(int methodCount) {
            mMethodCount = Math.max(0, methodCount);
            return this;
        }

        /** Hides the thread name. */
        public Settings a() {
            mShowThreadInfo = false;
            return this;
        }

        public Settings a(LogLevel level) {
            mLevel = level;
            return this;
        }

        /** Caller lines skipped before the shown ones. */
        public Settings b(int methodOffset) {
            mMethodOffset = Math.max(0, methodOffset);
            return this;
        }

        public Settings a(LogAdapter adapter) {
            mAdapter = adapter;
            return this;
        }
    }
}
