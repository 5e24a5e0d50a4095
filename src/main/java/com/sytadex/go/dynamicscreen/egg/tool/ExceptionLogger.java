/*
 * Logs an exception's message at error level under the given tag, using SuperWidget when the tag
 * is null, and prints the stack trace instead when there is no message.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import android.util.Log;

/**
 * 异常日志记录
 */
public class ExceptionLogger {

    public static void logException(String tag, Exception e) {
        tag = (tag == null) ? "SuperWidget" : tag;
        String eMsg = e.getMessage();
        if (eMsg == null) {
            e.printStackTrace();
        } else {
            Log.e(tag, eMsg);
        }
    }

}
