/*
 * Rolls a random ThinkBubble item now and then: each pass sleeps ten minutes, or an hour while an
 * item is showing, and then rolls only if nothing blocks it. running starts false, so it must be
 * set true before start(); clearing it or interrupting the thread ends the loop.
 */
package com.sytadex.go.dynamicscreen.egg;

import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.util.Random;

public class RandomEventThread extends Thread {
    public volatile boolean running = false;
    private Random random = new Random();

    public RandomEventThread(String name) {
        super(name);
    }

    public void run() {
        try {
            // An interrupt during sleep throws InterruptedException, which the outer catch takes,
            // ending the loop.
            while (!Thread.interrupted() && running) {
                if (ThinkBubble.showItems) {
                    // A shown item stays for an hour and is then cleared before the next roll.
                    Thread.sleep(3600000);
                    ThinkBubble.showItems = false;
                } else {
                    Thread.sleep(600000);
                }

                boolean paused = PetStateStore.getInstance(GameHelper.getContext()).isPaused();
                boolean gameOver = PetStateStore.getInstance(GameHelper.getContext()).isGameOver();
                // Blocked passes also clear showItems, so the next sleep is the short one.
                if (paused || gameOver || ThinkBubble.showClouds || !SceneUtils.isSoundEnabled) {
                    ThinkBubble.showItems = false;
                    continue;
                }

                try {
                    // roughly half of the checks trigger a random event
                    if (random.nextInt(1000) > 500) {
                        // Only draws from 501 to 999 pass, which is 499 of the 1000 values.
                        ThinkBubble.showItems = true;
                        ThinkBubble.needsReset = true;
                        pickRandomMode();
                    }
                } catch (Exception localException1) {
                    continue;
                }
            }
        } catch (Exception localException2) {
        }
        super.run();
    }

    private void pickRandomMode() {
        // nextInt(7) picks 0 to 6 with equal odds.
        ThinkBubble.selectedItem = random.nextInt(7);
        ThinkBubble.sendStateNotification(false, true);
    }
}
