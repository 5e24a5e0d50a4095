/*
 * Keeps one round's state in static fields that the panels and game code read and change: score,
 * bonus flags, best score, state code and timing. init resets the round and loads the stored best;
 * start and resume set state 1 and pause sets 2 while tracking paused time. finish adds the
 * bonuses, reports the score and stores a new best. Because everything is static, every caller
 * shares the same round.
 */
package com.sytadex.go.dynamicscreen.egg.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;

import java.util.Random;

/**
 * Game state management.
 */
public class GameState {

    public static int state;
    public static boolean gameOver;
    public static long startTime;
    public static long pauseStartTime;
    public static long totalPauseTime;
    public static int score;
    public static int bestScore;
    public static boolean bonusClaimed;
    public static boolean noMiss = true;
    public static boolean injured;
    public static Random random = new Random();


    // Resets the round and loads the best score from the shared preferences.
    public static void init(Context context) {
        score = 0;
        SharedPreferences sp = context.getSharedPreferences("game_record", 0);
        bestScore = sp.getInt("best_points", 0);
        state = 0;

        startTime = 0;
        pauseStartTime = 0;
        totalPauseTime = 0;
        noMiss = true;
        injured = false;
        bonusClaimed = false;
    }

    /**
     * finish needs init to have loaded bestScore first. For example, a score of 230 with no miss
     * and no injury becomes 380; if that beats a best of 300, it is saved with commit, which
     * writes synchronously.
     */
    public static void finish(Context context) {
        if (noMiss) {
            score += 100;
        }

        if (!injured) {
            if (!bonusClaimed) {
                bonusClaimed = true;
            }
            score += 50;
        }

        // The reported score already includes the bonuses, and it is reported before the
        // best-score check.
        reportScore();

        if (score > bestScore) {
            bestScore = score;
            SharedPreferences sp = context.getSharedPreferences("game_record", 0);
            SharedPreferences.Editor editorbest = sp.edit();
            editorbest.putInt("best_points", bestScore);
            editorbest.commit();
        }
    }

    private static void reportScore() {

        PetStateStore petStateStore = PetStateStore.getInstance(GameHelper.getContext());
        petStateStore.addInterval(score);
        if (random == null) {
            random = new Random();
        }
        int pExp = 15;
        // Every finish adds a fixed 15 experience, whatever the score.
        petStateStore.addExperience(pExp);

    }

    public static void start() {
        gameOver = false;
        state = 1;
        startTime = System.currentTimeMillis();
    }

    public static void pause() {
        state = 2;
        pauseStartTime = System.currentTimeMillis();
    }

    public static void resume() {
        state = 1;
        // This relies on pause having set pauseStartTime. For example, pausing at 10000 ms and
        // resuming at 13500 adds 3500.
        totalPauseTime += System.currentTimeMillis() - pauseStartTime;
    }

    /**
     * restart clears the score, pause timing and bonus flags but keeps bestScore, startTime and
     * bonusClaimed. It then calls the GameManager's resume and onGameOver, in that order.
     */
    public static void restart() {
        score = 0;

        pauseStartTime = 0;
        totalPauseTime = 0;
        noMiss = true;
        injured = false;
        GameManager.getInstance(GameHelper.getContext()).resume();
        GameManager.getInstance(GameHelper.getContext()).onGameOver();
    }

}
