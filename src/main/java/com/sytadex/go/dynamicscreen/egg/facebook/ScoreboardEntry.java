package com.sytadex.go.dynamicscreen.egg.facebook;

/**
 * One row of the Facebook scoreboard: the player's Facebook id and name and the score.
 * Ordered by score, lowest first; ScoreboardFragment sorts with reverseOrder to put the highest first.
 */
public class ScoreboardEntry implements Comparable<ScoreboardEntry> {

	private final String mId;
	private final String mName;
	private final int mScore;

	public ScoreboardEntry(String id, String name, int score) {
		mId = id;
		mName = name;
		mScore = score;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getScore() {
		return mScore;
	}

	@Override
	public int compareTo(ScoreboardEntry another) {
		return mScore < another.mScore ? -1 : (mScore == another.mScore ? 0 : 1);
	}
}
