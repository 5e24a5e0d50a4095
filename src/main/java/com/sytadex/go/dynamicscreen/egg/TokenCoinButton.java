package com.sytadex.go.dynamicscreen.egg;

import android.os.Handler;

/**
 * The shop's token-coin button: a tap opens the offer wall, where coins are earned (message
 * 60010).
 */
public class TokenCoinButton extends ShopIconButton {
	public TokenCoinButton(Handler handler) {
		super(handler, RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap(R.drawable.tokencoin_coin), 0.56f, 60010);
	}
}
