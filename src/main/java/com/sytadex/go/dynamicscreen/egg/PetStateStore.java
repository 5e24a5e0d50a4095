/*
 * Keeps one in-memory copy of the pet's state (type, name, lifecycle state, level, experience,
 * vital stats, three scores, item counts and timing values) and writes each change straight
 * through to PetStatusStore under numeric keys 10000–10019. getInstance builds the single
 * instance, which loads every key and then either keeps a stored state of 1–4 or resets to
 * defaults. Setters for energy, satiety and health clamp their values, and when one reaches zero
 * they switch the state to 4 and raise game-over messages. Experience gains recompute the level
 * and grant score rewards. An optional Handler given through setHandler receives UI message codes;
 * until it is set, those messages are skipped.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.os.Handler;

import com.sytadex.go.dynamicscreen.egg.data.PetStatusStore;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.SpeciesData;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

/**
 * Persists and manages the pet's attributes, item counts and level progression.
 * Backed by PetStatusStore; shared instance via getInstance(Context).
 */
public class PetStateStore {
    /**
     * Created lazily by getInstance and never cleared here, so every caller shares the same
     * fields.
     */
    private static PetStateStore instance;

    private int petType; // 上次保存的宠物类型
    /**
     * Lifecycle code: 3 means paused (isPaused) and 4 means game over (isGameOver). The
     * constructor keeps 1–4 and sends 0 or any other value through resetDefaults.
     */
    private int state; // 状态类型

    /**
     * Highest level reached. loadAll recomputes it from experience, and setExperience only ever
     * raises it.
     */
    private int bestLevel; // 以及级别
    private long experience; // 经验值
    private int energy; // 精力状态
    private int satiety; // 饱食度
    private int health; // 健康状态
    /**
     * Start at 5 and grow by 1 or 2 when a new level is reached in setExperience, or through the
     * add methods, which apply no bounds.
     */
    private float foodScore;
    private float playScore;
    private float cleanScore;
    private long lastUpdateTime; // 上次更新状态的时间
    private String petName;
    /**
     * Defaults to 3000. restart(true) keeps the current value but never lets it fall below 3000.
     */
    private int interval;
    private int cookieCount; // 购买状态：买了多少饼干
    private int milkCount; // 购买状态：买了多少牛奶
    private int batheCount; // 购买状态: 洗澡
    private int sweepCount; // 购买状态: 扫地
    private int gameCount;
    private int pillCount;
    /**
     * isDailyDue treats -1 as long past, so a freshly reset pet is due at once.
     */
    private long lastDailyTime; // Day-over-day tracking (-1 not initialized)

    private PetStatusStore store;
    /**
     * Receives 20015 when a vital stat reaches zero, and 40003 (plus 40002 at level 6) on a
     * level-up. Null until setHandler is called.
     */
    private Handler handler;

    /**
     * Loads everything, then normalises the state. If a stored value fails to parse, its field
     * keeps the Java default (0, 0L, 0f or null), so an unreadable state reads as 0 and triggers a
     * reset.
     */
    private PetStateStore(Context context) {
        store = new PetStatusStore(context);
        loadAll();
        switch (state) {
            case 0:
                resetDefaults();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                // resetDefaults sets the state to 1 straight after this, so unknown codes also end
                // at 1.
                state = 0;
                resetDefaults();
                break;
        }
    }

    /**
     * 恢复默认状态
     */
    public void resetDefaults() {
        state = 1;
        lastUpdateTime = System.currentTimeMillis();
        bestLevel = 1;
        experience = 0L;
        energy = 20;
        satiety = 10;
        health = 6;
        foodScore = 5.0f;
        playScore = 5.0f;
        cleanScore = 5.0f;
        interval = 3000;
        cookieCount = 3;
        milkCount = 1;
        batheCount = 3;
        sweepCount = 1;
        gameCount = 3;
        pillCount = 1;
        lastDailyTime = -1L;
        saveAll();
    }

    /**
     * 恢复默认状态，并把状态置为 0
     */
    public void restart(boolean keepInterval) {
        if (keepInterval) {
            int savedInterval = this.interval;
            int defaultInterval = 3000;
            if (savedInterval < defaultInterval) {
                savedInterval = defaultInterval;
            }
            resetDefaults();
            setState(0);
            setInterval(savedInterval);
        } else {
            resetDefaults();
            setState(0);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Any Context passed
     * after the first call is ignored.
     */
    public static synchronized PetStateStore getInstance(Context context) {
        if (instance == null) {
            instance = new PetStateStore(context);
        }

        return instance;
    }

    /**
     * 保存各种属性
     */
    private void saveAll() {
        store.setStatus(10000, petType);
        store.setStatus(10001, state);
        store.setStatus(10002, petName);
        store.setStatus(10003, lastUpdateTime);
        store.setStatus(10004, bestLevel);
        store.setStatus(10005, experience);
        store.setStatus(10006, energy);
        store.setStatus(10007, satiety);
        store.setStatus(10008, health);
        store.setStatus(10009, foodScore);
        store.setStatus(10010, playScore);
        store.setStatus(10011, cleanScore);
        store.setStatus(10012, interval);
        store.setStatus(10013, cookieCount);
        store.setStatus(10014, milkCount);
        store.setStatus(10015, sweepCount);
        store.setStatus(10016, batheCount);
        store.setStatus(10017, gameCount);
        store.setStatus(10018, pillCount);
        store.setStatus(10019, lastDailyTime);
    }

    /**
     * 获取各种属性
     */
    private void loadAll() {
        try {
            petType = Integer.valueOf(store.getStatus(10000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            state = Integer.valueOf(store.getStatus(10001));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            petName = store.getStatus(10002);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            lastUpdateTime = Long.valueOf(store.getStatus(10003));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bestLevel = Integer.valueOf(store.getStatus(10004));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            experience = Long.valueOf(store.getStatus(10005));
            // Replaces the stored level with the value derived from experience so the two always
            // agree. For example, 450 experience gives level 3 whatever key 10004 held.
            bestLevel = calcLevel(experience);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            energy = Integer.valueOf(store.getStatus(10006));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            satiety = Integer.valueOf(store.getStatus(10007));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            health = Integer.valueOf(store.getStatus(10008));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            foodScore = Float.valueOf(store.getStatus(10009));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            playScore = Float.valueOf(store.getStatus(10010));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cleanScore = Float.valueOf(store.getStatus(10011));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            interval = Integer.valueOf(store.getStatus(10012));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            cookieCount = Integer.valueOf(store.getStatus(10013));
            milkCount = Integer.valueOf(store.getStatus(10014));
            sweepCount = Integer.valueOf(store.getStatus(10015));
            batheCount = Integer.valueOf(store.getStatus(10016));
            gameCount = Integer.valueOf(store.getStatus(10017));
            pillCount = Integer.valueOf(store.getStatus(10018));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            lastDailyTime = Long.valueOf(store.getStatus(10019));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last because the unlock check needs both the recomputed bestLevel and petType.
        syncSpeciesUnlock();
    }

    /**
     * Writes the same twenty keys as saveAll.
     */
    public void save() {
        store.setStatus(10000, petType);
        store.setStatus(10001, state);
        store.setStatus(10002, petName);
        store.setStatus(10003, lastUpdateTime);
        store.setStatus(10004, bestLevel);
        store.setStatus(10005, experience);
        store.setStatus(10006, energy);
        store.setStatus(10007, satiety);
        store.setStatus(10008, health);
        store.setStatus(10009, foodScore);
        store.setStatus(10010, playScore);
        store.setStatus(10011, cleanScore);
        store.setStatus(10012, interval);
        store.setStatus(10013, cookieCount);
        store.setStatus(10014, milkCount);
        store.setStatus(10015, sweepCount);
        store.setStatus(10016, batheCount);
        store.setStatus(10017, gameCount);
        store.setStatus(10018, pillCount);
        store.setStatus(10019, lastDailyTime);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public int getPetType() {
        return petType;
    }

    public int getState() {
        return state;
    }

    public int getBestLevel() {
        return bestLevel;
    }

    public long getExperience() {
        return experience;
    }

    public int getEnergy() {
        return energy;
    }

    public int getSatiety() {
        return satiety;
    }

    public int getHealth() {
        return health;
    }

    public float getFoodScore() {
        return foodScore;
    }

    public float getPlayScore() {
        return playScore;
    }

    public float getCleanScore() {
        return cleanScore;
    }

    public String getPetName() {
        return petName;
    }

    public int getInterval() {
        return interval;
    }

    public int getCookieCount() {
        return cookieCount;
    }

    public int getMilkCount() {
        return milkCount;
    }

    public int getSweepCount() {
        return sweepCount;
    }

    public int getBatheCount() {
        return batheCount;
    }

    public int getGameCount() {
        return gameCount;
    }

    public int getPillCount() {
        return pillCount;
    }

    public long getLastDailyTime() {
        return lastDailyTime;
    }

    /**
     * True once more than 86,400,000 ms (24 hours) have passed since lastDailyTime; exactly 24
     * hours is not yet due. With the initial -1 this is always true.
     */
    public boolean isDailyDue() {
        return System.currentTimeMillis() - lastDailyTime > 24 * 60 * 60 * 1000L;
    }

    public void setPetType(int addValue) {
        this.petType = addValue;
        store.setStatus(10000, petType);
    }

    public void setState(int state) {
        this.state = state;
        store.setStatus(10001, this.state);
    }

    /**
     * Sets the level without granting any reward. setExperience compares against this value, so
     * lowering it lets the next experience gain award those levels again.
     */
    public void setBestLevel(int addValue) {
        this.bestLevel = addValue;
        store.setStatus(10004, this.bestLevel);
    }

    public void setFoodScore(float foodScore) {
        this.foodScore = foodScore;
        store.setStatus(10009, this.foodScore);
    }

    public void setPlayScore(float playScore) {
        this.playScore = playScore;
        store.setStatus(10010, this.playScore);
    }

    public void setCleanScore(float cleanScore) {
        this.cleanScore = cleanScore;
        store.setStatus(10011, this.cleanScore);
    }

    public void setPetName(String petName) {
        this.petName = petName;
        store.setStatus(10002, this.petName);
    }

    public void setInterval(int interval) {
        this.interval = interval;
        store.setStatus(10012, this.interval);
    }

    public void setCookieCount(int cookieCount) {
        this.cookieCount = cookieCount;
        store.setStatus(10013, this.cookieCount);
    }

    public void setMilkCount(int milkCount) {
        this.milkCount = milkCount;
        store.setStatus(10014, this.milkCount);
    }

    public void setSweepCount(int sweepCount) {
        this.sweepCount = sweepCount;
        store.setStatus(10015, this.sweepCount);
    }

    public void setBatheCount(int batheCount) {
        this.batheCount = batheCount;
        store.setStatus(10016, this.batheCount);
    }

    public void setGameCount(int gameCount) {
        this.gameCount = gameCount;
        store.setStatus(10017, this.gameCount);
    }

    public void setPillCount(int pillCount) {
        this.pillCount = pillCount;
        store.setStatus(10018, this.pillCount);
    }

    public void setLastDailyTime(long time) {
        this.lastDailyTime = time;
        store.setStatus(10019, this.lastDailyTime);
    }

    /**
     * Energy runs from 0 to 24, so it counts as low at half or below.
     */
    public boolean isEnergyLow() {
        return energy <= 12;
    }

    /**
     * Satiety runs from 0 to 12, so it counts as low at half or below.
     */
    public boolean isSatietyLow() {
        return satiety <= 6;
    }

    /** Returns true if energy, satiety, or health is at critical level. */
    public boolean isCritical() {
        // Each threshold sits just above the zero that ends the game: energy 5 of 24, satiety 3 of
        // 12, health 2 of 6.
        return energy <= 5
                || satiety <= 3
                || health <= 2;
    }

    /**
     * Goes through setEnergy so clamping and the game-over check apply. For example, energy 3 plus
     * -10 gives 0 and ends the game.
     */
    public void addEnergy(int addValue) {
        int originEnergy = energy + addValue;
        setEnergy(originEnergy);
    }

    /**
     * Clamps the value to 0–24. At 0 the state becomes 4 and is persisted, the handler gets 20015,
     * and notifyGameOver may broadcast. This happens on every call that leaves energy at 0, even
     * when the state is already 4; the energy itself is written last.
     */
    public void setEnergy(int energy) {
        this.energy = energy;
        if (this.energy > 24) {
            this.energy = 24;
        }

        if (this.energy < 0) {
            this.energy = 0;
        }

        if (this.energy == 0) {
            state = 4;
            store.setStatus(10001, state);
            if (handler != null) handler.sendEmptyMessage(20015);
            notifyGameOver();
        }
        // 保存属性
        store.setStatus(10006, this.energy);
    }

    public void addSatiety(int addValue) {
        int originSatiety = satiety + addValue;
        setSatiety(originSatiety);
    }

    /**
     * Clamps the value to 0–12, with the same zero handling as setEnergy.
     */
    public void setSatiety(int satiety) {
        this.satiety = satiety;
        if (this.satiety > 12) {
            this.satiety = 12;
        }

        if (this.satiety < 0) {
            this.satiety = 0;
        }

        if (this.satiety == 0) {
            state = 4;
            store.setStatus(10001, state);
            if (handler != null) handler.sendEmptyMessage(20015);
            notifyGameOver();
        }
        // 保存属性
        store.setStatus(10007, this.satiety);
    }

    /** Posts a refresh message to the handler. */
    public void sendRefresh() {
        // Does nothing until setHandler has supplied a handler.
        if (handler != null) handler.sendEmptyMessage(20001);
    }

    /**
     * The warning broadcast (type 3) is decided on the unclamped sum, before setHealth runs. For
     * example, health 6 with -2 gives 4 and warns, and any negative sum also warns.
     */
    public void addHealth(int addValue) {
        int originHealth = health + addValue;
        if (originHealth <= 4) {
            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                    3);
            GameHelper.onStateChanged(3);
        }
        setHealth(originHealth);
    }

    /**
     * Clamps the value to 0–6, with the same zero handling as setEnergy.
     */
    public void setHealth(int health) {
        this.health = health;
        if (this.health > 6) {
            this.health = 6;
        }

        if (this.health < 0) {
            this.health = 0;
        }

        if (this.health == 0) {
            state = 4;
            store.setStatus(10001, state);
            if (handler != null) handler.sendEmptyMessage(20015);
            notifyGameOver();
        }
        // 保存属性
        store.setStatus(10008, this.health);
    }

    public void addFoodScore(int addValue) {
        this.foodScore += addValue;
        store.setStatus(10009, this.foodScore);
    }

    public void addPlayScore(int addValue) {
        this.playScore += addValue;
        store.setStatus(10010, this.playScore);
    }

    public void addCleanScore(int addValue) {
        this.cleanScore += addValue;
        store.setStatus(10011, this.cleanScore);
    }

    /**
     * Item counts have no bounds here, so a negative addValue can take them below zero.
     * ThinkBubble only sends an item action while the matching count is above zero.
     */
    public void addCookieCount(int addValue) {
        this.cookieCount += addValue;
        store.setStatus(10013, this.cookieCount);
    }

    public void addMilkCount(int addValue) {
        this.milkCount += addValue;
        store.setStatus(10014, this.milkCount);
    }

    public void addSweepCount(int addValue) {
        this.sweepCount += addValue;
        store.setStatus(10015, this.sweepCount);
    }

    public void addBatheCount(int addValue) {
        this.batheCount += addValue;
        store.setStatus(10016, this.batheCount);
    }

    public void addGameCount(int addValue) {
        this.gameCount += addValue;
        store.setStatus(10017, this.gameCount);
    }

    public void addPillCount(int addValue) {
        this.pillCount += addValue;
        store.setStatus(10018, this.pillCount);
    }

    public void addInterval(int addValue) {
        this.interval += addValue;
        store.setStatus(10012, this.interval);
    }

    /**
     * The int gain is widened to long and routed through setExperience, so level rewards apply.
     */
    public void addExperience(int addExp) {
        long originExp = experience + addExp;
        setExperience(originExp);
    }

    /**
     * Stores experience first, then compares the derived level with bestLevel. A reward is granted
     * only when the level rises above bestLevel, and only once per call even if several levels are
     * crossed. Lowering experience never lowers bestLevel.
     */
    public void setExperience(long originExp) {
        this.experience = originExp;

        store.setStatus(10005, originExp);

        // 如果等级有提升，则增加消耗品
        int type = 0;
        int level = calcLevel(originExp);
        if (level > bestLevel) {
            bestLevel = level;

            // 7级及以下增加1，之后增加2
            if (bestLevel <= 7) {
                type = 1;
            } else {
                type = 2;
            }

            // 保存属性
            store.setStatus(10004, bestLevel);

            // 偶数级别增加食物，奇数级别增加玩耍
            if (level % 2 == 0) {
                addFoodScore(type);
            } else {
                addPlayScore(type);
            }

            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                    4);
            GameHelper.onStateChanged(4);

            if (handler != null) handler.sendEmptyMessage(40003);

            if (level == 6 && handler != null) {
                handler.sendEmptyMessage(40002);
            }
        }
    }

    /**
     * Computes the integer level from total experience.
     */
    private int calcLevel(long experience) {
        // Inverse of the level start used in getLevelProgress: level n begins at 75·(n−1)(2n−3)
        // experience. The thresholds are 0 for level 1, 75 for level 2, 450 for level 3 and 1125
        // for level 4. Tracing 75: 75·2/75+0.25 = 2.25, whose square root 1.5 halved is 0.75, and
        // adding 1.25 gives exactly 2. The inner terms are float, so very large totals can land
        // slightly off a boundary.
        return (int) (1.25 + Math.sqrt(experience * 2.0f / 75.0f + 0.25f) / 2.0);
    }

    /**
     * Get level progress (0.0 - 1.0)
     */
    public float getLevelProgress() {
        int level = calcLevel(experience);
        long levelStart = (long)(150.0f * (level - 1f) * (level - 1.5f)); // Experience at current level start
        int levelEnd = level * 300 - 225; // Experience needed for next level
        return (float)(experience - levelStart) / levelEnd;
    }

    /**
     * Returns true if health is at warning level.
     */
    public boolean isHealthWarning() {
        return health <= 3;
    }

    /**
     * Returns true if health is at critical level.
     */
    public boolean isHealthCritical() {
        return health <= 2;
    }

    /**
     * Returns true if the game is paused.
     */
    public boolean isPaused() {
        return state == 3;
    }

    /**
     * Returns true if the game is over.
     */
    public boolean isGameOver() {
        return state == 4;
    }

    /**
     * Acts only from level 16 upward, and only when SpeciesPreferences has neither flag "1" nor
     * "2" set. It then sets the flag and a count of 1 for petType 1 or 2 and clears the other
     * flag; any other petType leaves the preferences untouched.
     */
    private void syncSpeciesUnlock() {
        if (bestLevel >= 16) {
            SpeciesPreferences sp = new SpeciesPreferences(GameHelper.getContext());
            boolean isCat = sp.getBoolean("1", false);
            boolean isDog = sp.getBoolean("2", false);

            // 如果都没有开启，则按当前宠物类型开启
            if (!isCat && !isDog) {
                if (petType == 1) {
                    sp.putBoolean("1", true);
                    sp.putBoolean("2", false);
                    sp.putCount("1", 1);
                }

                if (petType == 2) {
                    sp.putBoolean("1", false);
                    sp.putBoolean("2", true);
                    sp.putCount("2", 1);
                }
            }
        }
    }

    /**
     * Sends a game-over notification if user opted in.
     */
    public static void notifyGameOver() {
        StatusFlags sf = StatusFlags.getInstance(GameHelper.getContext());
        if (sf.isNotificationEnabled()) {
            GameHelper.sendBroadcastWithExtra("com.sytadex.go.dynamicscreen.eggsetNotification",
                    "com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
                    11);
            GameHelper.onStateChanged(11);
        }
    }

    /**
     * Statuses 0, 1 and 2, and any negative value, count as low.
     */
    public static boolean isLowStatus(SpeciesData item) {
        return item.status < 3;
    }

    /**
     * A null or non-numeric value leaves -1 in place, so it also counts as low.
     */
    public static boolean isLowValue(String value) {
        int intValue = -1;
        try {
            intValue = Integer.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intValue < 3;
    }
}
