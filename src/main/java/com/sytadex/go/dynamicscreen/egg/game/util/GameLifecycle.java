/*
 * Lifecycle callbacks for pausing, resuming and saving game state to a Bundle.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.os.Bundle;

public interface GameLifecycle {
	public abstract void onResume();

	public abstract void onPause();

	public abstract void onPrepareResume();

	public abstract void saveState(Bundle outState);
}
