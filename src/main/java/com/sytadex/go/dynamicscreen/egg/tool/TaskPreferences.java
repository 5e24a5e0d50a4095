/*
 * Stores per-task flags and timestamps in one SharedPreferences file, building each stored key
 * from the task key plus "_flag" or "_timestamp". getFlag, putFlag, getTimestamp and putTimestamp
 * handle single values. The entry methods pick out one kind by its suffix to export it as a map,
 * import it from a string map, or remove it. Exported maps keep the suffix in their keys, and the
 * import methods strip it before calling the put method. An exported map can therefore be fed back
 * in once its values are turned into strings.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TaskPreferences {

    private SharedPreferences prefs;

    private Context context;

    public TaskPreferences(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = this.context.getSharedPreferences("egg_task_prefrence_name", 0);
    }

    public boolean getFlag(String key, boolean defaultValue) {
        String countKey = key + "_flag";
        return prefs.getBoolean(countKey, defaultValue);
    }

    public void putFlag(String key, boolean value) {
        String countKey = key + "_flag";
        final Editor editor = prefs.edit();
        editor.putBoolean(countKey, value);
        editor.commit();
    }

    public long getTimestamp(String key, long defaultValue) {
        String countKey = key + "_timestamp";
        long result = -1;
        try {
            // If the stored value is not a long, getLong throws ClassCastException and the method
            // returns -1, not defaultValue.
            result = prefs.getLong(countKey, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void putTimestamp(String key, long value) {
        String countKey = key + "_timestamp";
        final Editor editor = prefs.edit();
        editor.putLong(countKey, value);
        editor.commit();
    }

    /**
     * <br>功能简述:清除数据存储文件中的数据 <br>
     */
    public void clearAll() {
        final Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns only keys that contain "_timestamp", with the suffix kept, whose values are
     * non-negative Longs. Values of the wrong type become -1 and are left out.
     */
    public HashMap<String, Long> getTimestampEntries(long defaultValue) {
        HashMap<String, Long> entryMap = new HashMap<String, Long>();
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            long count;
            // Any key that contains the suffix counts, wherever the suffix appears in it.
            int index = key.indexOf("_timestamp");
            if (index < 0) {
                continue;
            }
            try {
                count = (Long) (map.get(key));
            } catch (Exception e) {
                e.printStackTrace();
                count = -1;
            }
            if (count >= 0) {
                entryMap.put(key, count);
            }
        }
        return entryMap;
    }

    public void putTimestampEntries(HashMap<String, String> timestampMap) {
        if (timestampMap != null && !timestampMap.isEmpty()) {
            Set<String> keySet = timestampMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int index = key.indexOf("_timestamp");
                if (index < 0) {
                    continue;
                }
                long count;
                try {
                    String countStr = timestampMap.get(key);
                    // Long.valueOf throws on a null or non-numeric string; those entries are
                    // skipped, and so are negative values.
                    count = Long.valueOf(countStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    count = -1;
                }
                if (count >= 0) {
                    // Cuts at the first "_timestamp" so that putTimestamp can add it back:
                    // "daily_timestamp" is written again under "daily_timestamp".
                    putTimestamp(key.substring(0, index), count);
                }
            }
        }
    }

    public void removeTimestampEntries() {
        // Removes every timestamp key in one commit; flag keys stay.
        Editor editor = prefs.edit();
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int index = key.indexOf("_timestamp");
            if (index >= 0) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    public HashMap<String, Boolean> getFlagEntries(boolean defaultValue) {
        HashMap<String, Boolean> entryMap = new HashMap<String, Boolean>();
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            boolean isOwned;
            int index = key.indexOf("_flag");
            if (index < 0) {
                continue;
            }
            try {
                // Null or non-Boolean values become false and are still returned.
                isOwned = (Boolean) (map.get(key));
            } catch (Exception e) {
                e.printStackTrace();
                isOwned = false;
            }
            entryMap.put(key, isOwned);
        }
        return entryMap;
    }

    public void putFlagEntries(HashMap<String, String> ownershipMap) {
        if (ownershipMap != null && !ownershipMap.isEmpty()) {
            Set<String> keySet = ownershipMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int index = key.indexOf("_flag");
                if (index < 0) {
                    continue;
                }
                boolean isOwned;
                try {
                    String isEnabledStr = ownershipMap.get(key);
                    // Any string other than "true", ignoring case, gives false.
                    isOwned = Boolean.valueOf(isEnabledStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    isOwned = false;
                }
                // Same stripping as in putTimestampEntries: "daily_flag" is written back under
                // "daily_flag".
                putFlag(key.substring(0, index), isOwned);
            }
        }
    }

    public void removeFlagEntries() {
        Editor editor = prefs.edit();
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int index = key.indexOf("_flag");
            // Only flag keys are removed, in one commit; timestamps stay.
            if (index >= 0) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
