/*
 * Plays short effects and notes from three groups of seven raw resources through one shared
 * SoundPool. The single instance starts a background thread in its constructor that loads every
 * resource into the pool. The returned sound IDs are stored in loadedEffects and loadedGroups,
 * indexed the same way as effectSounds and soundGroups. Playback methods map a request to a stored
 * ID and play it only while GameInfo.autoSave is true. playRandomNote takes its index from
 * NoteSequencer.nextPatternStep.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.sytadex.go.dynamicscreen.egg.R;

public class SoundPlayer extends SoundPool {
	
	private static SoundPlayer instance;

	/**
	 * Rows are groups and columns are notes; playIndex uses the tens digit as the row and the ones
	 * digit as the column.
	 */
	private int[][] soundGroups = new int[][] {
		new int[] { 
			R.raw.sound_a, R.raw.sound_b, R.raw.sound_c, R.raw.sound_d, 
			R.raw.sound_e, R.raw.sound_f, R.raw.sound_g },
		new int[] {
			R.raw.sound_h, R.raw.sound_i, R.raw.sound_j, R.raw.sound_k,
			R.raw.sound_l, R.raw.sound_m, R.raw.sound_n },
		new int[] {
			R.raw.sound_o, R.raw.sound_p, R.raw.sound_q, R.raw.sound_r,
			R.raw.sound_s, R.raw.sound_t, R.raw.sound_u }
		};

	private int[] effectSounds = new int[] {
		R.raw.tick, R.raw.error_piano, R.raw.camera, R.raw.cheer
	};
	
	/**
	 * Rows stay null until loadSounds allocates them, and entries stay 0 until each load returns
	 * its ID.
	 */
	private int[][] loadedGroups = new int[soundGroups.length][];
	
	private int[] loadedEffects = new int[effectSounds.length];
	
	private Context context;

	/**
	 * Loading starts on a separate thread, so getInstance returns before the sounds are ready.
	 */
	private SoundPlayer(Context context, int maxStreams, int streamType, int srcQuality) {
		super(maxStreams, streamType, srcQuality);
		this.context = context;
			
		new Thread() {
			@Override
			public void run() {
				loadSounds();							
			}
		}.start();
	}
	
	public static SoundPlayer getInstance(Context context) {
		if (instance == null) {
			// Up to three streams play at once on the music stream, with a source quality of 0.
			instance = new SoundPlayer(context, 3, AudioManager.STREAM_MUSIC, 0);
		}
		
		return instance;
	}

	/**
	 * Clears the static field so that the next getInstance builds a new pool and loads everything
	 * again.
	 */
	public void releaseInstance() {
		if (instance != null) {
			instance.release();
			instance = null;
		}
	}

	/**
	 * Effects load first, then the groups row by row; an exception stops the remaining loads,
	 * leaving later IDs at 0 or later rows null.
	 */
	public void loadSounds() {
		try {			
			for (int i = 0; i < effectSounds.length; i++) {
				loadedEffects[i] = load(context, effectSounds[i], 1);
			}
			
			for (int i = 0; i < soundGroups.length; i++) {
				loadedGroups[i] = new int[soundGroups[i].length];

				for (int j = 0; j < soundGroups[i].length; j++) {
					loadedGroups[i][j] = load(context, soundGroups[i][j], 1);
				}
			}
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	}
	
	private void playSoundIfEnabled(int soundId) {
		if (GameInfo.autoSave) {
			playSoundWithLoop(soundId, 0);
		}
	}
	
	private void playSoundWithLoop(int soundId, int loop) {
		if (GameInfo.autoSave) {
			// Left volume 0.5, right volume 1, priority 1, normal rate; a loop of 0 plays the
			// sound once.
			play(soundId, 0.5f, 1f, 1, loop, 1f);
		}
	}
	
	public void playRandomNote() {
		int caption = NoteSequencer.nextPatternStep();
		playIndex(caption);
	}

	/**
	 * For example, 23 plays note 3 of group 2, while 7 asks for note 7 of group 0, which is past
	 * the seven notes and stays silent.
	 */
	public void playIndex(int index) {
		if (index < 0) {
			return;
		}

		// ones digit selects the note, tens digit selects the group
		playAt(index % 10, index / 10);
	}

	public void playAt(int index, int group) {
		// These checks stop malformed indexes, and rows not yet loaded, from throwing.
		if (group < 0 || loadedGroups == null || group >= loadedGroups.length || index < 0
				|| loadedGroups[group] == null || index >= loadedGroups[group].length) {
			return;
		}

		playSoundIfEnabled(loadedGroups[group][index]);
	}
	
	public void playTick() {
		// Index 0 of loadedEffects is tick and index 2 is camera, following the order of
		// effectSounds.
		playSoundIfEnabled(loadedEffects[0]);
	}
	
	public void playCamera() {
		playSoundIfEnabled(loadedEffects[2]);
	}
}
