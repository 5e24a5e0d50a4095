package com.sytadex.go.dynamicscreen.egg.network;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Process-wide SoundPool for the pet screen's effect sounds, keyed 100 to 112. Key N plays the raw
 * resource "effect_N"; a key without such a resource plays nothing. Callers check the sound switch
 * (StatusFlags.isSoundEnabled) themselves.
 */
public class SoundPlayer {
	private static final int FIRST_KEY = 100;
	private static final int LAST_KEY = 112;

	private static SoundPlayer instance;

	private SoundPool soundPool;
	private Context context;
	/**
	 * SoundPool ids by key - FIRST_KEY, filled by the loader thread; 0 until loaded.
	 */
	private int[] loadedSounds = new int[LAST_KEY - FIRST_KEY + 1];

	private SoundPlayer(Context context) {
		this.context = context;
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// Loading runs off the caller's thread, so a sound requested right after the first
		// getInstance may not play.
		new Thread() {
			@Override
			public void run() {
				loadSounds();
			}
		}.start();
	}

	/**
	 * Only the first caller's context is kept.
	 */
	public static synchronized SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context);
		}
		return instance;
	}

	private void loadSounds() {
		if (context == null) {
			return;
		}
		for (int key = FIRST_KEY; key <= LAST_KEY; key++) {
			int resId = context.getResources().getIdentifier("effect_" + key, "raw", "com.sytadex.go.dynamicscreen.egg");
			if (resId != 0) {
				loadedSounds[key - FIRST_KEY] = soundPool.load(context, resId, 1);
			}
		}
	}

	/**
	 * Plays the effect for key (100 to 112), repeated loop more times (-1 forever). Returns the
	 * stream id for pause, or 0 when nothing plays.
	 */
	public int playSound(int key, int loop) {
		if (key < FIRST_KEY || key > LAST_KEY) {
			return 0;
		}
		int soundId = loadedSounds[key - FIRST_KEY];
		if (soundId == 0) {
			return 0;
		}
		return soundPool.play(soundId, 1.0f, 1.0f, 1, loop, 1.0f);
	}

	public void pause(int streamId) {
		soundPool.pause(streamId);
	}
}
