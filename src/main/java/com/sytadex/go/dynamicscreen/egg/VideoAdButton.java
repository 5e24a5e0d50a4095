package com.sytadex.go.dynamicscreen.egg;

import android.os.Handler;

/**
 * The shop's video button: a tap plays a Unity video ad whose reward is gold (message 60009).
 */
public class VideoAdButton extends ShopIconButton {
	public VideoAdButton(Handler handler) {
		super(handler, RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("button_home_ads_video"), 0.42f, 60009);
	}
}
