package com.sytadex.go.dynamicscreen.egg.facebook;

/**
 * One game scene to share on Facebook: its title, description, link and picture url.
 * FacebookHomeActivity.startActivityShare keeps it in FacebookContext, where ShareFragment reads it.
 */
public class GameSceneEntry {

	private String mName;
	private String mDescription;
	private String mLink;
	private String mPictureUrl;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getmLink() {
		return mLink;
	}

	public void setmLink(String link) {
		mLink = link;
	}

	public String getmPictureUrl() {
		return mPictureUrl;
	}

	public void setmPictureUrl(String pictureUrl) {
		mPictureUrl = pictureUrl;
	}
}
