/*
 * Holds the current game's result and the per-mode score tables as process-wide statics, persisted
 * through numbered status slots. startGame records the mode and score, then, unless skipRecord is
 * set, compares the score with the mode's best (slot 30, 31 or 32). It raises the bonus count kept
 * in slot 33 when the score passes a threshold, sets bonusPoints from a band table, and inserts
 * the score into that mode's list, whose first ten entries go to slots 0–9, 10–19 or 20–29.
 * loadScores rebuilds the three lists from those slots, and the coin count lives in
 * PetStateStore's interval value.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.Context;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.data.ProviderStatusAccess;
import com.sytadex.go.dynamicscreen.egg.game.PlayMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameInfo {
    public static boolean isMuted;
    public static boolean isAdShown;
    /**
     * 得分
     */
    public static String score = "0";

    /**
     * 最高得分
     */
    public static String bestScore = "0";

    /**
     * 是否新纪录
     */
    public static boolean newRecord = false;

    /**
     * When true, startGame only records the mode, the score and the bonus count, and skips all
     * comparisons and writes.
     */
    public static boolean skipRecord = false;
    /**
     * While true, no score threshold raises bonusCount.
     */
    public static boolean bonusGiven = false;
    public static boolean showBonus = false;
    public static boolean autoSave = true;
    /**
     * 本局是否已用过复活（继续游戏），每局开始时清除
     */
    public static boolean continued = false;
    public static boolean resultHandled = false;

    /**
     * 代币
     */
    public static int coins = 0;

    /**
     * 奖励点数
     */
    public static int bonusPoints = 0;
    /**
     * Mirrors status slot 33 and is rewritten there each time it is incremented.
     */
    public static int bonusCount = 0;

    public static GameMode mode;

    /**
     * Selects which best-score slot, bonus rule and score list startGame uses.
     */
    public enum GameMode {
        CLASSIC,
        ARCADE,
        ZEN
    }

    /**
     * 是否显示教程
     */
    public static boolean isTutorialShown = false;

    /**
     * 记分列表
     */
    public static List<Integer> arcadeScores = new ArrayList<Integer>();
    /**
     * Each list is kept sorted, and its first ten entries are written to its own slot range.
     */
    public static List<Integer> classicScores = new ArrayList<Integer>();
    public static List<Integer> zenScores = new ArrayList<Integer>();

    /**
     * 经典模式的最高分
     */
    public static int classicBest = 0;
    /**
     * arcade模式的最高分
     */
    public static int arcadeBest = 0;

    /**
     * zen模式的最高分
     */
    public static int zenBest = 0;

    /**
     * 结算一盘游戏
     *
     * @param m
     * @param finalScore
     */
    public static void startGame(Context mContext, GameMode m, String finalScore, boolean _skipRecord) {
        // reportResult's thread reads these statics when it runs, not when startGame is called.
        mode = m;
        score = finalScore;
        skipRecord = _skipRecord;

        // If slot 33 holds text that is not a number, the count reads as 0.
        String bonusCount_str = ProviderStatusAccess.readStatus(mContext, 33);
        // A null slot leaves bonusCount at its previous value.
        if (bonusCount_str != null) {
            bonusCount = (int) parseScore(bonusCount_str);
        }

        // Removes thousands separators, so "1,234" parses as 1234 in every comparison below.
        score = score.replaceAll(",", "");

        if (!skipRecord) {
            // 判断得分
            if (mode == GameMode.CLASSIC) {
                // 记录最好的得分
                bestScore = ProviderStatusAccess.readStatus(mContext, 30);
                bestScore = bestScore.replaceAll(",", "");
                // In classic mode a lower score is better: a stored 12.5 against a score of 14
                // keeps 12.5, while 11 replaces it. A stored value that is 0 or not a number
                // always lets the new score become the best.
                if (parseScore(bestScore) > 0 && (parseScore(bestScore) <= parseScore(score))) {
                    bestScore = bestScore;
                    newRecord = false;
                } else {
                    bestScore = score;
                    newRecord = true;
                    ProviderStatusAccess.writeStatus(mContext, 30, bestScore);
                }
                // 获得金币
                if (parseScore(score) < 10 && !bonusGiven) {
                    // Classic mode grants a bonus count for scores under 10.
                    bonusCount++;
                    ProviderStatusAccess.writeStatus(mContext, 33, bonusCount + "");
                    showBonus = true;
                }
                // 判断奖励
                applyTimeBonus(score);
                // 记录得分
                addClassicScore(mContext, (int) (parseScore(score) * 1000));
            } else if (mode == GameMode.ARCADE) {
                // In arcade mode a higher score is better, and a tie counts as a new record:
                // stored 150 against a score of 150 rewrites slot 31 and sets newRecord.
                bestScore = ProviderStatusAccess.readStatus(mContext, 31);
                // 记录最多的得分
                if (parseScore(bestScore) > parseScore(score)) {
                    bestScore = bestScore;
                    newRecord = false;
                } else {
                    bestScore = score;
                    newRecord = true;
                    ProviderStatusAccess.writeStatus(mContext, 31, bestScore);
                }

                // Arcade and zen modes grant a bonus count for scores above 150.
                if (parseScore(score) > 150 && !bonusGiven) {
                    bonusCount++;
                    ProviderStatusAccess.writeStatus(mContext, 33, bonusCount + "");
                    showBonus = true;
                }
                // 判断奖励
                applyScoreBonus(score);
                // 记录得分
                addArcadeScore(mContext, (int) parseScore(score));
            } else if (mode == GameMode.ZEN) {

                // Zen mode uses the same rules as arcade mode, with slot 32 as its best.
                bestScore = ProviderStatusAccess.readStatus(mContext, 32);
                // 记录最多的得分
                if (parseScore(bestScore) > parseScore(score)) {
                    bestScore = bestScore;
                    newRecord = false;
                } else {
                    bestScore = score;
                    newRecord = true;
                    ProviderStatusAccess.writeStatus(mContext, 32, bestScore);
                }

                if (parseScore(score) > 150 && !bonusGiven) {
                    bonusCount++;
                    ProviderStatusAccess.writeStatus(mContext, 33, bonusCount + "");
                    showBonus = true;
                }
                // 判断奖励
                applyScoreBonus(score);
                // 记录得分
                addZenScore(mContext, (int) parseScore(score));
            }

            // newRecord is set only on the recording path above, and only a new record starts
            // reportResult.
            if (newRecord) {
                reportResult(mContext);
            }
        }
    }

    /**
     * 根据得分发放金币
     *
     * @param _score
     */
    private static void applyScoreBonus(String _score) {
        // Bands are checked from the top, so the first match wins. Scores below 30 leave
        // bonusPoints unchanged.
        if (parseScore(_score) > 0) {
            // 奖励
            if (parseScore(_score) >= 400) {
                bonusPoints = 800;
            } else if (parseScore(_score) >= 320) {
                bonusPoints = 760;
            } else if (parseScore(_score) >= 250) {
                bonusPoints = 700;
            } else if (parseScore(_score) >= 200) {
                bonusPoints = 650;
            } else if (parseScore(_score) >= 160) {
                bonusPoints = 600;
            } else if (parseScore(_score) >= 140) {
                // For example, 145 passes the 160 check and stops at 140, giving 520.
                bonusPoints = 520;
            } else if (parseScore(_score) >= 130) {
                bonusPoints = 480;
            } else if (parseScore(_score) >= 100) {
                bonusPoints = 400;
            } else if (parseScore(_score) >= 80) {
                bonusPoints = 320;
            } else if (parseScore(_score) >= 60) {
                bonusPoints = 280;
            } else if (parseScore(_score) >= 40) {
                bonusPoints = 200;
            } else if (parseScore(_score) >= 30) {
                bonusPoints = 100;
            }
        }
    }

    /**
     * 根据剩余时间发放金币
     *
     * @param _score 当经典模式的得分是时间时
     */
    private static void applyTimeBonus(String _score) {
        // Shorter times earn more: 9.5 fails the ≤ 6 and ≤ 8 checks and stops at ≤ 10, giving 400.
        // Times above 25, and non-positive values, leave bonusPoints with whatever value it had.
        if (parseScore(_score) > 0) {
            // 奖励
            if (parseScore(_score) <= 6) {
                bonusPoints = 800;
            } else if (parseScore(_score) <= 8) {
                bonusPoints = 600;
            } else if (parseScore(_score) <= 10) {
                bonusPoints = 400;
            } else if (parseScore(_score) <= 12) {
                bonusPoints = 320;
            } else if (parseScore(_score) <= 14) {
                bonusPoints = 250;
            } else if (parseScore(_score) <= 15) {
                bonusPoints = 220;
            } else if (parseScore(_score) <= 18) {
                bonusPoints = 150;
            } else if (parseScore(_score) <= 25) {
                bonusPoints = 100;
            }
        }
    }

    /**
     * 得分解析
     */
    public static float parseScore(String score) {
        // Text that is not a number yields 0, so "12.5" gives 12.5 and "abc" gives 0.
        float value = 0f;
        try {
            value = Float.parseFloat(score);
        } catch (NumberFormatException e) {
        }

        return value;
    }

    /**
     * 获得代币
     *
     * @return 代币数
     */
    public static int getCoins() {
        // Reads the stored value on every call and caches it in the coins field.
        coins = PetStateStore.getInstance(GameHelper.getContext()).getInterval();
        return coins;
    }

    /**
     * 设置代币数量
     *
     * @param coins
     */
    public static void setCoins(int coins) {
        // Writes the store first, then the cached field.
        PetStateStore.getInstance(GameHelper.getContext()).setInterval(coins);
        GameInfo.coins = coins;
    }

    /**
     * Classic scores arrive in thousandths: startGame turns "12.345" into 12345, and loadScores
     * passes the stored integers back unchanged. Values of 0 or less are not added.
     */
    public static void addClassicScore(Context mContext, int score) {

        if (score > 0) {
            classicScores.add(score);
        }

        // 排序
        try {

            // Sorts ascending, so index 0 is the smallest (fastest) score. The list is not
            // trimmed, but only its first ten entries reach slots 0–9.
            Collections.sort(classicScores);
            for (int i = 0; i < 10; i++) {
                if (classicScores.size() > i) {
                    ProviderStatusAccess.writeStatus(mContext, 0 + i, "" + String.valueOf(classicScores.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 最好的得分
        if (classicScores != null && classicScores.size() > 0) {
            // The best classic score is the smallest entry.
            classicBest = classicScores.get(0);
        }
    }

    /**
     * 加入得分
     *
     * @param score
     */
    public static void addArcadeScore(Context mContext, int score) {
        // Unlike classic mode, zero is added too, so loading ten empty slots leaves ten zero
        // entries.
        arcadeScores.add(score);
        // 排序
        try {

            // Sorts descending, so slots 10–19 hold the ten highest scores and index 0 is the
            // best.
            Collections.sort(arcadeScores, Collections.<Integer>reverseOrder());
            for (int i = 0; i < 10; i++) {
                if (arcadeScores.size() > i) {
                    ProviderStatusAccess.writeStatus(mContext, 10 + i, "" + String.valueOf(arcadeScores.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 最好的得分
        if (arcadeScores != null && arcadeScores.size() > 0) {
            arcadeBest = arcadeScores.get(0);
        }
    }

    /**
     * 加入得分
     *
     * @param score
     */
    public static void addZenScore(Context mContext, int score) {
        zenScores.add(score);
        // 排序
        try {

            // Same as arcade, using slots 20–29.
            Collections.sort(zenScores, Collections.<Integer>reverseOrder());
            for (int i = 0; i < 10; i++) {
                if (zenScores.size() > i) {
                    ProviderStatusAccess.writeStatus(mContext, 20 + i, "" + String.valueOf(zenScores.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        // 最好的得分
        if (zenScores != null && zenScores.size() > 0) {
            zenBest = zenScores.get(0);
        }
    }

    /**
     * Clears each list before reloading, so repeated calls do not pile up entries. Each reload
     * also rewrites its slots in sorted order.
     */
    public static void loadScores(Context mContext) {
        try {
            if (mContext != null) {
                classicScores.clear();
                for (int i = 0; i < 10; i++) {
                    // Each add also re-sorts the list and rewrites its slots. Slot 0 is "" until a
                    // classic score is written, so it reads as 0, which addClassicScore skips.
                    addClassicScore(mContext, (int) parseScore(ProviderStatusAccess.readStatus(mContext, i + 0)));
                }
                arcadeScores.clear();
                for (int i = 0; i < 10; i++) {
                    addArcadeScore(mContext, (int) parseScore(ProviderStatusAccess.readStatus(mContext, i + 10)));
                }
                zenScores.clear();
                for (int i = 0; i < 10; i++) {
                    addZenScore(mContext, (int) parseScore(ProviderStatusAccess.readStatus(mContext, i + 20)));
                }

                // 获取奖励次数
                bonusCount = (int) parseScore(ProviderStatusAccess.readStatus(mContext, 33));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void reportResult(Context mContext) {
        // Each call starts a new thread, so startGame returns without waiting. The thread reads
        // score and mode only when it runs.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                float the_score = parseScore(score);
                if (mode == GameMode.CLASSIC) {
                    // Milliseconds precision
                    float sco = (int) (the_score * 1000);

                } else if (mode == GameMode.ZEN) {
                    // Zen mode with no precision

                }

                if (PlayMainActivity.freshLaunch) {
                }

                if (!bonusGiven) {
                }
            }
        });
        thread.start();
    }
}
