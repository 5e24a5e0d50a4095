/* Working replacement for the Logger library's LogAdapter (com.orhanobut.logger): the output the Logger writes
 * each line to, one method per Android log priority; the app's own LogcatLogger implements it. */
package com.orhanobut.logger;

public interface LogAdapter {
    void d(String tag, String message);

    void e(String tag, String message);

    void w(String tag, String message);

    void i(String tag, String message);

    void v(String tag, String message);

    void wtf(String tag, String message);
}
