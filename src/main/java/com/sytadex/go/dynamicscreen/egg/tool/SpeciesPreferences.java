/*
 * Keeps per-species data in one SharedPreferences file: a count under the species key plus "_num",
 * and an ownership boolean under the bare key. putCount is the only write path for counts. Unless
 * PetStateStore marks the species as low value, it also sets ownership to count > 0, so the two
 * stay in step. The entry methods split the file by whether a key contains "_num". They export
 * counts and flags as maps and import them from string maps, and map keys are bare species keys
 * for both kinds.
 */
package com.sytadex.go.dynamicscreen.egg.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sytadex.go.dynamicscreen.egg.PetStateStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 物种信息存储
 */
public class SpeciesPreferences {

    private SharedPreferences prefs;

    private Context context;

    public SpeciesPreferences(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = this.context.getSharedPreferences("egg_tool_species_prefrence_name", 0);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        final Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getCount(String key, int defaultValue) {
        String countKey = key + "_num";
        return prefs.getInt(countKey, defaultValue);
    }

    public void putCount(String key, int count) {
        String countKey = key + "_num";
        final Editor editor = prefs.edit();
        // The count is committed before the ownership flag, each in a separate write.
        editor.putInt(countKey, count);
        editor.commit();
        // For low-value species the ownership flag keeps its old value. For other species a count
        // of 2 sets it true and a count of 0 sets it false.
        boolean isLowValue = PetStateStore.isLowValue(key);
        if (!isLowValue) {
            putBoolean(key, count > 0);
        }
    }
    
    /**
     * <br>功能简述: 物种数增加 increment，结果小于0时置为0 <br>
     * @param key 物种索引
     */
    public void addCount(String key, int increment) {
        int count = getCount(key, 0);
        if (count + increment >= 0) {
            putCount(key, count + increment);
        } else {
            putCount(key, 0);
        }
    }

    public void subtractCount(String key, int size) {
        int count = getCount(key, 0);
        int modifiedCount = Math.max(0, (count - size));
        putCount(key, modifiedCount);
    }

    public HashMap<String, Integer> getCountEntries(int defaultValue) {
        HashMap<String, Integer> entryMap = new HashMap<String, Integer>();
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int count;
            // indexOf matches "_num" anywhere in the key, and the substring keeps only the text
            // before its first occurrence, so "cat_num" is returned as "cat".
            int index = key.indexOf("_num");
            if (index < 0) {
                continue;
            }
            try {
                // A value that is not an Integer throws ClassCastException, and a null throws when
                // unboxed. Both become -1 and are skipped.
                count = (Integer) map.get(key);
            } catch (Exception e) {
                e.printStackTrace();
                count = -1;
            }
            if (count >= 0) {
                entryMap.put(key.substring(0, index), count);
            }
        }
        return entryMap;
    }

    public void putCountEntries(HashMap<String, String> countMap) {
        if (countMap != null && !countMap.isEmpty()) {
            Set<String> keySet = countMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int count;
                try {
                    String countStr = countMap.get(key);
                    // Keys are bare species keys, as getCountEntries returns them, and putCount
                    // adds "_num" back. Null or non-numeric strings and negative counts are
                    // skipped.
                    count = Integer.valueOf(countStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    count = -1;
                }
                if (count >= 0) {
                    // Goes through putCount, so importing counts also updates ownership for
                    // species that are not low value.
                    putCount(key, count);
                }
            }
        }
    }

    public void removeCountEntries() {
        Editor editor = prefs.edit();
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int index = key.indexOf("_num");
            if (index < 0) {
                continue;
            }
            // Only count keys are removed; ownership flags stay.
            editor.remove(key);
        }
        editor.commit();
    }

    public HashMap<String, Boolean> getBooleanEntries(boolean defaultValue) {
        HashMap<String, Boolean> entryMap = new HashMap<String, Boolean>();
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            boolean isOwned;
            int index = key.indexOf("_num");
            if (index >= 0) {
                continue;
            }
            try {
                // Null or non-Boolean values are kept as false rather than dropped, unlike counts.
                isOwned = (Boolean) map.get(key);
            } catch (Exception e) {
                e.printStackTrace();
                isOwned = false;
            }
            entryMap.put(key, isOwned);
        }
        return entryMap;
    }

    public void putBooleanEntries(HashMap<String, String> ownershipMap) {
        if (ownershipMap != null && !ownershipMap.isEmpty()) {
            Set<String> keySet = ownershipMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int index = key.indexOf("_num");
                if (index >= 0) {
                    continue;
                }
                boolean isOwned;
                try {
                    String isEnabledStr = ownershipMap.get(key);
                    // Boolean.valueOf is true only for "true", ignoring case; any other string,
                    // including null, gives false.
                    isOwned = Boolean.valueOf(isEnabledStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    isOwned = false;
                }
                // Written directly, without checking PetStateStore.isLowValue, so an imported flag
                // can disagree with what putCount would set from the count.
                putBoolean(key, isOwned);
            }
        }
    }

    public void removeBooleanEntries() {
        Editor editor = prefs.edit();
        Map<String, ?> map = prefs.getAll();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int index = key.indexOf("_num");
            if (index >= 0) {
                continue;
            }
            // Only ownership keys are removed; counts stay.
            editor.remove(key);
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
    }
}
