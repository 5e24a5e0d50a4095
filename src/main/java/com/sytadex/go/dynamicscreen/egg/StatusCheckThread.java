/*
 * Polls pet state every two seconds and keeps ThinkBubble's static fields in step: it reports game
 * over, may broadcast an intent, and otherwise shows a bubble for low health, energy or satiety.
 * It shares showClouds, showItems and selectedItem with RandomEventThread, which skips its rolls
 * while showClouds is set. running must be true before start().
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Intent;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

public class StatusCheckThread extends Thread {
    public volatile boolean running = false;
    /**
     * Fetched once, when the thread object is built.
     */
    private PetStateStore statusManager = PetStateStore
            .getInstance(GameHelper
                    .getContext());

    public StatusCheckThread(String name) {
        super(name);
    }

    @Override
    public void run() {
        try {
            while (!Thread.interrupted() && running) {
                Thread.sleep(2000);
                // While the game is over, each tick repeats notifyGameOver and skips the other
                // checks.
                if (statusManager.isGameOver()) {
                    PetStateStore.notifyGameOver();
                    continue;
                }

                // Runs before the pause check, so the broadcast can go out even while paused.
                sendNotificationIfIdle();
                if (statusManager.isPaused() || !SceneUtils.isSoundEnabled) {
                    ThinkBubble.showClouds = false;
                    ThinkBubble.sendStateNotification(true, false);
                    continue;
                }

                updatePlayState();
            }
        } catch (Exception localException) {
        }
        super.run();
    }

    /**
     * The || stops at the first hit, so a health warning (item 7) wins over low energy (item 0),
     * which wins over low satiety (item 2).
     */
    private void updatePlayState() {
        if (checkPayMode() || checkSaveMode() || checkAdMode()) {
            ThinkBubble.showClouds = true;
            ThinkBubble.sendStateNotification(true, true);
            return;
        }
        // With showClouds just cleared, only showItems decides, so an item from RandomEventThread
        // stays on screen.
        ThinkBubble.showClouds = false;
        if (ThinkBubble.showClouds || ThinkBubble.showItems) {
            return;
        }
        ThinkBubble.sendStateNotification(true, false);
    }

    private boolean checkSaveMode() {
        boolean flag = false;
        if (statusManager.isEnergyLow()) {
            ThinkBubble.selectedItem = 0;
            flag = true;
        }
        return flag;
    }

    private boolean checkAdMode() {
        boolean flag = false;
        if (statusManager.isSatietyLow()) {
            ThinkBubble.selectedItem = 2;
            flag = true;
        }
        return flag;
    }

    private boolean checkPayMode() {
        boolean flag = false;
        if (statusManager.isHealthWarning()) {
            ThinkBubble.selectedItem = 7;
            flag = true;
        }
        return flag;
    }

    /**
     * Broadcasts on every tick while flag3 is false, the pet is not critical and isTransitioning
     * is set.
     */
    private void sendNotificationIfIdle() {
        boolean canalLock = StatusFlags.getInstance(GameHelper.getContext()).getFlag3();
        boolean critical = PetStateStore.getInstance(GameHelper.getContext()).isCritical();
        if (!canalLock
                && !critical
                && SceneUtils.isTransitioning) {
            Intent localIntent = new Intent(
                    "com.sytadex.go.dynamicscreen.eggcanalNotification");
            GameHelper.getContext().sendBroadcast(localIntent);
        }
    }
}
