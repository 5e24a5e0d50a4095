/*
 * Holds the pet room's decoration state as an Observable singleton with two parts: for each of
 * four categories the chosen item, and for each item an enabled flag. Both parts live in maps
 * keyed by code strings. Every change is written through to HomeBgStatusStore, and observers are
 * then notified with this object. The constructor rebuilds the maps from the store, where a
 * category holds its item's index and an item holds "true" or "false". toMap and restoreState use
 * a different form: category keys map to item codes and item keys map to "1" or "0".
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;

import com.sytadex.go.dynamicscreen.egg.data.HomeBgStatusStore;

import java.util.HashMap;
import java.util.Observable;

/**
 * 宠物背景等装饰品状态
 */
public class HomeBgBean extends Observable {
    /**
     * Category codes 10000 to 10003 never overlap item codes. That is what lets the store and
     * toMap hold both kinds of key together, and lets the loaders tell them apart by trying the
     * category lookup first.
     */
    public enum DecorationCategory {
        /**
         * itemStart is one below the category's first item code, so adding a 1-based index gives
         * an item code. CATEGORY_FLOOR has itemStart 20100, and index 2 gives 20102, which is
         * ITEM_BG_FLOOR2.
         */
        CATEGORY_BG(10000, DecorationItem.ITEM_BG_BG1.getCode() - 1),
        CATEGORY_FLOOR(10001, DecorationItem.ITEM_BG_FLOOR1.getCode() - 1),
        CATEGORY_SOFA(10002, DecorationItem.ITEM_BG_SOFA1.getCode() - 1),
        CATEGORY_PK(10003, DecorationItem.ITEM_BG_PUMPKIN1.getCode() - 1),
        ;
        private int code;
        private int itemStart;

        private DecorationCategory(int code, int itemStart) {
            this.code = code;
            this.itemStart = itemStart;
        }

        public int getCode() {
            return code;
        }

        public int getItemCodeStart() {
            return itemStart;
        }

        /**
         * Turns a stored 1-based index into an item. An unparsable index, or one of 0 or below,
         * gives DEFAULT; an index with no matching code gives null. For example, CATEGORY_FLOOR
         * with "4" looks up 20104 and finds nothing, while CATEGORY_PK with "4" reaches 20304,
         * ITEM_BG_TABLE.
         */
        public static DecorationItem getItem(DecorationCategory category, String index) {
            DecorationItem item = DecorationItem.DEFAULT;
            int itemIndex = -1;
            try {
                itemIndex = Integer.valueOf(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (itemIndex > 0) {
                item = DecorationItem.get(category.itemStart + itemIndex);
            }
            return item;
        }

        public static DecorationCategory get(String code) {
            int intCode = -1;
            try {
                intCode = Integer.valueOf(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-numeric or negative string yields null. A non-negative number is matched
            // against the codes by linear search.
            return intCode < 0 ? null : get(intCode);
        }

        public static DecorationCategory get(int code) {
            DecorationCategory[] categories = DecorationCategory.values();
            for (int index = 0; index < categories.length; index++) {
                DecorationCategory category = categories[index];
                if (code == category.getCode()) {
                    return category;
                }
            }
            return null;
        }
    }

    /**
     * code is the unique key used in the store and in both maps. index is the item's 1-based
     * position within its category, and it is what the store keeps for a category's choice.
     * DEFAULT has code 0 and index 0.
     */
    public enum DecorationItem {
        /** 默认 **/
        DEFAULT(0, 0),
        /** 背景 **/
        ITEM_BG_BG1(20001, 1),
        ITEM_BG_BG2(20002, 2),
        ITEM_BG_BG3(20003, 3),

        /** 地板 **/
        ITEM_BG_FLOOR1(20101, 1),
        ITEM_BG_FLOOR2(20102, 2),
        ITEM_BG_FLOOR3(20103, 3),

        /** 沙发 **/
        ITEM_BG_SOFA1(20201, 1),
        ITEM_BG_SOFA2(20202, 2),
        ITEM_BG_SOFA3(20203, 3),

        /** 南瓜 **/
        ITEM_BG_PUMPKIN1(20301, 1),
        ITEM_BG_PUMPKIN2(20302, 2),
        ITEM_BG_PUMPKIN3(20303, 3),

        /**
         * Index 4 makes this item reachable through CATEGORY_PK, since its code follows straight
         * after ITEM_BG_PUMPKIN3.
         */
        ITEM_BG_TABLE(20304, 4),
        ;

        private int code;
        private int index;

        private DecorationItem(int code, int index) {
            this.code = code;
            this.index = index;
        }

        public int getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public static DecorationItem get(String code) {
            int intCode = -1;
            try {
                intCode = Integer.valueOf(code);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Bad or negative input gives null. "0" still resolves, to DEFAULT.
            return intCode < 0 ? null : get(intCode);
        }

        public static DecorationItem get(int code) {
            DecorationItem[] items = DecorationItem.values();
            for (int index = 0; index < items.length; index++) {
                DecorationItem item = items[index];
                if (code == item.getCode()) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * 用于存取背景状态
     */
    private HomeBgStatusStore store;

    /**
     * Maps an item code string to 1 or 0. An absent key counts as disabled.
     */
    private HashMap<String, Integer> itemStates = new HashMap<String, Integer>();
    /**
     * Maps a category code string to the chosen item. getDecoration reads an absent key as
     * DEFAULT.
     */
    private HashMap<String, DecorationItem> decorations = new HashMap<String, HomeBgBean.DecorationItem>();

    /**
     * Instances come only from getInstance. Construction reads the store straight away.
     */
    private HomeBgBean(Context context) {
        this.store = new HomeBgStatusStore(context);
        loadDecorations();
    }

    /**
     * Sets every category to DEFAULT and disables every item, DEFAULT included. Each step writes
     * to the store and notifies, so observers are called 4 + 14 = 18 times.
     */
    public void resetDecorations() {
        DecorationCategory[] categories = DecorationCategory.values();
        for (int index = 0; index < categories.length; index++) {
            DecorationCategory category = categories[index];
            setDecoration(category, DecorationItem.DEFAULT);
        }
        DecorationItem[] items = DecorationItem.values();
        for (int index = 0; index < items.length; index++) {
            DecorationItem item = items[index];
            setItemEnabled(item, false);
        }
    }

    public void resetToDefaults() {
        resetDecorations();
    }

    /**
     * 使用私有静态变量方式实现单例
     */
    private static HomeBgBean instance;

    /**
     * 获取单例对象
     */
    public static synchronized HomeBgBean getInstance(Context context) {
        // Only the first caller's context is used. Later contexts are ignored because the instance
        // already exists.
        if (null == instance) {
            instance = new HomeBgBean(context);
        }
        return instance;
    }

    private void loadDecorations() {
        HashMap<String, String> statuses = store.getAllStatus();
        // Each stored key is tried as a category first. Keys that match neither enum are left out
        // of memory.
        for (String key : statuses.keySet()) {
            String value = statuses.get(key);
            DecorationCategory category = DecorationCategory.get(key);
            if (category != null) {
                // getItem returns null for an out-of-range index. The category then gets no entry
                // and reads as DEFAULT.
                DecorationItem item = DecorationCategory.getItem(category, value);
                if (item != null) {
                    decorations.put(key, item);
                }
            } else {
                DecorationItem item = DecorationItem.get(key);
                if (item != null) {
                    // Only the string "true", in any letter case, enables the item. Anything else,
                    // "1" included, stores 0.
                    boolean enabled = Boolean.valueOf(value);
                    // FIXME：保存值不是int型，暂时这样处理
                    itemStates.put(key, enabled ? 1 : 0);
                }
            }
        }
    }

    /**
     * 判断背景1是否已更换
     */
    public boolean isBg1() {
        // The paired is and set helpers below each fix one item for isItemEnabled or
        // setItemEnabled. ITEM_BG_TABLE and DEFAULT have no such pair.
        return isItemEnabled(DecorationItem.ITEM_BG_BG1);
    }

    /**
     * 背景1更换完成
     */
    public void setBg1(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_BG1, enable);
    }

    /**
     * 判断背景2是否已更换
     */
    public boolean isBg2() {
        return isItemEnabled(DecorationItem.ITEM_BG_BG2);
    }

    /**
     * 背景2更换完成
     */
    public void setBg2(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_BG2, enable);
    }

    /**
     * 判断背景3是否已更换
     */
    public boolean isBg3() {
        return isItemEnabled(DecorationItem.ITEM_BG_BG3);
    }

    /**
     * 背景3更换完成
     */
    public void setBg3(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_BG3, enable);
    }
    
    /**
     * 判断地板1是否已更换
     */
    public boolean isFloor1() {
        return isItemEnabled(DecorationItem.ITEM_BG_FLOOR1);
    }

    /**
     * 地板1更换完成
     */
    public void setFloor1(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_FLOOR1, enable);
    }

    /**
     * 判断地板2是否已更换
     */
    public boolean isFloor2() {
        return isItemEnabled(DecorationItem.ITEM_BG_FLOOR2);
    }

    /**
     * 地板2更换完成
     */
    public void setFloor2(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_FLOOR2, enable);
    }

    /**
     * 判断地板3是否已更换
     */
    public boolean isFloor3() {
        return isItemEnabled(DecorationItem.ITEM_BG_FLOOR3);
    }

    /**
     * 地板3更换完成
     */
    public void setFloor3(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_FLOOR3, enable);
    }
    
    /**
     * 判断南瓜1是否已更换
     */
    public boolean isPumpkin1() {
        return isItemEnabled(DecorationItem.ITEM_BG_PUMPKIN1);
    }

    /**
     * 南瓜1更换完成
     */
    public void setPumpkin1(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_PUMPKIN1, enable);
    }

    /**
     * 判断南瓜2是否已更换
     */
    public boolean isPumpkin2() {
        return isItemEnabled(DecorationItem.ITEM_BG_PUMPKIN2);
    }

    /**
     * 设置南瓜2更换完成
     */
    public void setPumpkin2(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_PUMPKIN2, enable);
    }

    /**
     * 判断南瓜3是否已更换
     */
    public boolean isPumpkin3() {
        return isItemEnabled(DecorationItem.ITEM_BG_PUMPKIN3);
    }

    /**
     * 设置南瓜3更换完成
     */
    public void setPumpkin3(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_PUMPKIN3, enable);
    }
    
    
    /**
     * 判断沙发1是否已更换
     */
    public boolean isSofa1() {
        return isItemEnabled(DecorationItem.ITEM_BG_SOFA1);
    }

    /**
     * 沙发1更换完成
     */
    public void setSofa1(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_SOFA1, enable);
    }

    /**
     * 判断沙发2是否已更换
     */
    public boolean isSofa2() {
        return isItemEnabled(DecorationItem.ITEM_BG_SOFA2);
    }

    /**
     * 设置沙发2更换完成
     */
    public void setSofa2(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_SOFA2, enable);
    }

    /**
     * 判断沙发3是否已更换
     */
    public boolean isSofa3() {
        return isItemEnabled(DecorationItem.ITEM_BG_SOFA3);
    }

    /**
     * 设置沙发3更换完成
     */
    public void setSofa3(boolean enable) {
        setItemEnabled(DecorationItem.ITEM_BG_SOFA3, enable);
    }

    /**
     * A null category or item is ignored, with no write and no notify.
     */
    public void setDecoration(DecorationCategory category, DecorationItem item) {
        if (category == null || item == null) {
            return;
        }
        int categoryCode = category.getCode();
        // Memory keeps the item itself, while the store gets only its index. Choosing
        // ITEM_BG_SOFA3 for CATEGORY_SOFA stores 3 under 10002, and loadDecorations turns that
        // back into 20203.
        decorations.put(String.valueOf(categoryCode), item);
        int statusCode = item.getIndex();
        store.setStatus(categoryCode, statusCode);
        notifyChanged();
    }

    public DecorationItem getDecoration(DecorationCategory category) {
        if (category == null) {
            return null;
        }
        DecorationItem defaultDecoration = DecorationItem.DEFAULT;
        int categoryCode = category.getCode();
        DecorationItem decoration = decorations.get(String.valueOf(categoryCode));
        if (decoration == null) {
            decoration = defaultDecoration;
        }
        return decoration;
    }

    public void setItemEnabled(DecorationItem item, boolean enabled) {
        if (item == null) {
            return;
        }
        int statusType = item.getCode();
        // FIXME：保存值不是int型，暂时这样处理
        itemStates.put(String.valueOf(statusType), enabled ? 1 : 0);
        // The store keeps "true" or "false" while memory keeps 1 or 0. loadDecorations converts
        // the strings back.
        store.setStatus(statusType, enabled ? "true" : "false");
        notifyChanged();
    }

    /**
     * item must not be null, because its code is read first.
     */
    public boolean isItemEnabled(DecorationItem item) {
        int statusType = item.getCode();
        Integer value = itemStates.get(String.valueOf(statusType));
        int enabled = value == null ? 0 : value.intValue();
        return enabled > 0;
    }

    /**
     * Builds a new map. Category keys map to the chosen item's code, not its index, and item keys
     * map to "1" or "0". This is the form restoreState reads.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String key : decorations.keySet()) {
            String value = String.valueOf(decorations.get(key).getCode());
            map.put(key, value);
        }
        for (String key : itemStates.keySet()) {
            String value = String.valueOf(itemStates.get(key));
            map.put(key, value);
        }
        return map;
    }

    /**
     * Applies a map in toMap's form. A category value must be an item code such as "20102", and an
     * item value above 0 enables that item. Unknown keys, and codes that match no item, are
     * skipped. Each accepted entry is written to the store, and observers are notified once at the
     * end, even when nothing was applied.
     */
    public void restoreState(HashMap<String, String> map) {
        if (map == null) {
            return;
        }
        for (String key : map.keySet()) {
            String code = map.get(key);
            DecorationCategory category = DecorationCategory.get(key);
            if (category != null) {
                DecorationItem newItem = DecorationItem.get(code);
                if (newItem != null) {
                    decorations.put(key, newItem);
                    // Converted back to the index form the store uses, so loadDecorations reads it
                    // the same way as a setDecoration write.
                    store.setStatus(category.getCode(), newItem.getIndex());
                }
            } else {
                DecorationItem item = DecorationItem.get(key);
                if (item != null) {
                    boolean enabled = parseCode(code) > 0;
                    itemStates.put(key, enabled ? 1 : 0);
                    store.setStatus(item.getCode(), enabled ? "true" : "false");
                }
            }
        }
        notifyChanged();
    }

    /**
     * Returns -1 for unparsable input, which restoreState treats as disabled.
     */
    private int parseCode(String code) {
        int intCode = -1;
        try {
            intCode = Integer.valueOf(code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intCode;
    }

    private void notifyChanged() {
        // setChanged is required because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        setChanged();
        notifyObservers(this);
    }
}
