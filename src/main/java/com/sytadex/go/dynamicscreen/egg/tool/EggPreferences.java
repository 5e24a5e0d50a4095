/*
 * Wraps one SharedPreferences file of integer and boolean values and writes each change
 * synchronously with commit. addInt and subtractInt read a value with getInt and write it back
 * with putInt; subtraction is clamped at zero. The entry methods move the file's non-negative
 * integers to a map, from a string map, or out of the file. clearAll empties the file and then
 * calls HomeBackgroundRenderer to refresh.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sytadex.go.dynamicscreen.egg.HomeBackgroundRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EggPreferences {

    private SharedPreferences prefs;

    private Context context;

    public EggPreferences(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = this.context.getSharedPreferences("egg_tool_prefrence_name", 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        final Editor editor = prefs.edit();
        editor.putInt(key, value);
        // commit blocks until the value is written, so a read that follows sees it.
        editor.commit();
    }
    
    public void addInt(String key, int value) {
        // A missing key counts as 0. There is no clamp here: a stored 3 plus -5 stores -2, which
        // getIntEntries and removeIntEntries then skip.
        int originValue = getInt(key, 0);
        int modifiedValue = originValue + value;
        putInt(key, modifiedValue);
    }
    
    public void subtractInt(String key, int value) {
        int originValue = getInt(key, 0);
        // Clamped at zero, so a stored 3 minus 5 stores 0.
        int modifiedValue = Math.max(0, (originValue - value));
        putInt(key, modifiedValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        final Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns only Integer values of zero or more. Booleans, negative ints and values of any other
     * type are left out.
     */
    public HashMap<String, Integer> getIntEntries(int defaultValue) {
        HashMap<String, Integer> entryMap = new HashMap<String, Integer>();
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int value;
            try {
                Object valueObj = map.get(key);
                value =
                        (valueObj != null && (valueObj instanceof Integer || valueObj.getClass()
                                .equals(int.class))) ? (Integer) valueObj : -1;
            } catch (Exception e) {
                e.printStackTrace();
                value = -1;
            }
            if (value >= 0) {
                entryMap.put(key, value);
            }
        }
        return entryMap;
    }

    /**
     * Each string is parsed with Integer.valueOf. A null or non-numeric string is skipped after
     * its stack trace is printed, and so is a negative number. Each accepted entry is committed
     * separately.
     */
    public void putIntEntries(HashMap<String, String> intMap) {
        if (intMap != null && !intMap.isEmpty()) {
            Set<String> keySet = intMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int value;
                try {
                    String valueStr = intMap.get(key);
                    value = Integer.valueOf(valueStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    value = -1;
                }
                if (value >= 0) {
                    putInt(key, value);
                }
            }
        }
    }

    public void removeIntEntries() {
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        // One editor collects every removal and commits once. Integers of zero or more are removed
        // in a single write, while booleans and negative integers stay.
        Editor editor = prefs.edit();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int value;
            try {
                Object valueObj = map.get(key);
                value =
                        (valueObj != null && (valueObj instanceof Integer || valueObj.getClass()
                                .equals(int.class))) ? (Integer) valueObj : -1;
            } catch (Exception e) {
                e.printStackTrace();
                value = -1;
            }
            if (value >= 0) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
    
    /**
     * <br>功能简述:清除数据存储文件中的数据 <br>
     */
    public void clearAll() {
        final Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
        // Runs only after the clear has been committed.
        HomeBackgroundRenderer.getInstance().refresh();
    }
}
