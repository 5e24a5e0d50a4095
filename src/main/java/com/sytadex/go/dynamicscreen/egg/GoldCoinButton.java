package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

/**
 * The shop's gold counter: the coin icon and the pet's gold. A tap opens the gold packs (message
 * 40001), as the other gold counters do.
 */
public class GoldCoinButton extends ShopIconButton {
	public GoldCoinButton(Handler handler) {
		super(handler, RawBitmapCache.getInstance(GameHelper.getContext()).getBitmap("gold_coin_icon"), 0.15f, 40001);
	}

	@Override
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		super.draw(camera, matrix, canvas, paint);
		float textX = position[0];
		if (iconBitmap != null) {
			textX += iconBitmap.getWidth() / 2 + 8;
		}
		paint.setTextSize(32);
		paint.setColor(Color.parseColor("#2b5285"));
		canvas.drawText(String.valueOf(PetStateStore.getInstance(GameHelper.getContext()).getInterval()), textX, position[1] + 12, paint);
	}
}
