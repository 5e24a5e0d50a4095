package com.sytadex.go.dynamicscreen.egg;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

public class ForegroundCheckThread extends Thread {
	public volatile boolean running = false;

	public ForegroundCheckThread(String name) {
		super(name);
	}

	public void run() {
		try {
			// Each pass sleeps one second. If getEncrypted() returns true, it records whether the
			// home screen is in front and shows or hides the side pet to match.
			while (!Thread.interrupted()) {
				if (running) {
					Thread.sleep(1000);
					try {
						if (StatusFlags.getInstance(GameHelper.getContext())
								.getEncrypted()) {
							SceneUtils.isDebugMode = SceneUtils
									.isHomeForeground(GameHelper.getContext());
							GameHelper.setSidePetShown(SceneUtils.isDebugMode);
						}
					} catch (Exception e) {

					}
				} else {
					// The thread ends as soon as running is false. An interrupt during sleep also
					// ends it, through the outer catch.
					break;
				}

			}
		} catch (Exception e) {

		}

		// The thread was built with a name only, so this runs no target.
		super.run();
	}

}
