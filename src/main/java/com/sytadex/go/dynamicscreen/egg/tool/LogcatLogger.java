/*
 * Adapter for the orhanobut Logger library that passes each log level to the android.util.Log
 * method of the same level, with the tag and message unchanged.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import android.util.Log;

import com.orhanobut.logger.LogAdapter;

public class LogcatLogger implements LogAdapter {

    /**
     * {@inheritDoc}
     */
    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void w(String tag, String message) {
        Log.w(tag, message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void v(String tag, String message) {
        Log.v(tag, message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void wtf(String tag, String message) {
        // Log.wtf reports a condition that should never happen; depending on system settings it
        // can end the process.
        Log.wtf(tag, message);
    }

}
