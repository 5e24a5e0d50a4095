/*
 * Background thread that ages the pet stats in PetStateStore once a minute while running is true.
 * Each tick refreshes the paused and game-over flags, then each step advances its own counter and
 * acts when the counter reaches its period. Energy drops by 1 every 60 ticks and satiety every
 * 120. Health has a 5% chance of dropping every 60 ticks and clean score a 20% chance every 240.
 * Experience gains 10 on every tick. All steps need SceneUtils.isSoundEnabled and no game over,
 * and all but the health roll also skip while paused. Decrements skip stats already at 0.
 */
package com.sytadex.go.dynamicscreen.egg;

import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.util.Random;

public class EggStatsTicker extends Thread {
	/**
	 * Must be set true before start(), or the loop exits at once; interrupting the sleep ends the
	 * thread through the outer catch.
	 */
	public volatile boolean running = false;

	boolean suspended;
	boolean inactive;

	private Random random = new Random();

	private PetStateStore dataManager = PetStateStore.getInstance(GameHelper.getContext());

	private int coinTicks = 0;
	private int bonusTicks = 0;
	private int giftTicks = 0;
	private int rareTicks = 0;
	private int timeTicks = 0;

	public EggStatsTicker(String threadName) {
		super(threadName);
	}

	@Override
	public void run() {
		try {
			while (!interrupted() && running) {
				sleep(1 * 60 * 1000L);
				try {
					suspended = PetStateStore.getInstance(GameHelper.getContext()).isPaused();
					inactive = PetStateStore.getInstance(GameHelper.getContext()).isGameOver();

					decayStock();
					decayBonus();
					rollRandomEvent(); // roll for decay health
					rollRareEvent(); // roll for decay hygiene

					addTimeBonus(); // add exp;
				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
		}
		super.run();
	}

	private void decayStock() {
		if (!suspended && !inactive && SceneUtils.isSoundEnabled) {
			coinTicks++;
			if (coinTicks >= 60) {
				coinTicks = 0;
				if (dataManager.getEnergy() > 0) {
					dataManager.addEnergy(-1);
				}
			}
		}
	}

	private void decayBonus() {
		if (!suspended && !inactive && SceneUtils.isSoundEnabled) {
			bonusTicks++;
			if (bonusTicks >= 120) {
				bonusTicks = 0;
				if (dataManager.getSatiety() > 0) {
					dataManager.addSatiety(-1);
				}
			}
		}
	}

	private void rollRandomEvent() {
		if (!inactive && SceneUtils.isSoundEnabled) {
			giftTicks++;
			if (giftTicks >= 60 ) {
				giftTicks = 0;
				if (random.nextInt(1000) < 50) {
					if (dataManager.getHealth() > 0) {
						dataManager.addHealth(-1);
					}
				}
			}
		}
	}

	private void rollRareEvent() {
		if (!suspended && !inactive && SceneUtils.isSoundEnabled) {
			rareTicks++;
			if (rareTicks >= 240) {
				rareTicks = 0;
				if (random.nextInt(1000) < 200) {
					if (dataManager.getCleanScore() > 0) {
						dataManager.addCleanScore(-1);
					}
				}
			}
		}
	}

	private void addTimeBonus() {
		if (!suspended && !inactive && SceneUtils.isSoundEnabled) {
			timeTicks++;
			if (timeTicks >= 1) {
				timeTicks = 0;
				dataManager.addExperience(10);
			}
		}
	}
}
