/* Working replacement for the Logger library's short-name logger `d` (com.orhanobut.logger), named as the app
 * calls it: forwards each call to Logger, so the tag, level and adapter set on Logger apply. */
package com.orhanobut.logger;

public final class d {
    private d() {
    }

    /** Logs the object's text at debug priority. */
    public static void a(Object object) {
        Logger.a(object);
    }

    /** Logs the formatted message at error priority. */
    public static void a(String message, Object... args) {
        Logger.a(message, args);
    }

    /** Logs the formatted message at info priority. */
    public static void b(String message, Object... args) {
        Logger.b(message, args);
    }
}
