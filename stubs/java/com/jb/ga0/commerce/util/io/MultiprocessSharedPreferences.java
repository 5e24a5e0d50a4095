/* Working replacement for the maker's multi-process preferences: hands out the Context's own SharedPreferences
 * (persisted by Android), which is all this app's callers need. */
package com.jb.ga0.commerce.util.io;

import android.content.Context;
import android.content.SharedPreferences;

public class MultiprocessSharedPreferences {
    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }
}
