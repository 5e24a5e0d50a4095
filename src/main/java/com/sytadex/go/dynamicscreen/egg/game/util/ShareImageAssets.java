/*
 * Holds the bitmaps and Paint used to build a share image: a background, a score panel and one
 * image per digit, loaded by name from BitmapCache at construction. release() drops these
 * references.
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.sytadex.go.dynamicscreen.egg.game.BitmapCache;
import com.sytadex.go.dynamicscreen.egg.game.DisplayConfig;

import java.util.ArrayList;
import java.util.List;

public class ShareImageAssets {

	private Bitmap background;
	/**
	 * 计分板
	 * */
	private Bitmap scorePanel;
	private List<Bitmap> digitBitmaps;

	private BitmapCache resources;
	

	/**
	 * The index equals the digit, so digitBitmaps.get(d) is the image for digit d.
	 */
	private static final String[] SCORE_IMAGE_NAMES = {
			"game_share_score_0",
			"game_share_score_1",
			"game_share_score_2",
			"game_share_score_3",
			"game_share_score_4",
			"game_share_score_5",
			"game_share_score_6",
			"game_share_score_7",
			"game_share_score_8",
			"game_share_score_9" };

	private Paint paint;
	
	private Context context;

	public ShareImageAssets(Context context) {
		this.context = context;
		initAssets();
	}

	private void initAssets() {
		resources = BitmapCache.getInstance(context);
		background = resources.getBitmap("game_share_bg");
		scorePanel = resources.getBitmap("game_share_score_panel");
		digitBitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < SCORE_IMAGE_NAMES.length; ++i) {
			digitBitmaps.add(resources.getBitmap(SCORE_IMAGE_NAMES[i]));
		}
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "font/comicbd_1.ttf"));
		paint.setAntiAlias(true);
		// The stroke grows with screen scale: scaleX 1.5 gives 4 px.
		paint.setStrokeWidth(DisplayConfig.scaleX * 2.0f + 1.0f);
        paint.setStyle(Paint.Style.FILL);
	}
	public void release() {
		background = null;
		
		scorePanel = null;
		
		// The list is emptied, not set to null, so release can run again without failing.
		digitBitmaps.clear();
		
		resources = null;
		
	}
}
