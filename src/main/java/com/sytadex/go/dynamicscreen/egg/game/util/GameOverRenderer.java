/*
 * Draws the game-over card onto a Canvas: a background, a glow, the mode badge, a light overlay,
 * the outlined score, the best score and a coin panel with the bonus points. Positions are in the
 * artwork's own coordinates, and the whole drawing is scaled by ScreenInfo.scaleX and scaleY.
 * Bitmaps come from BitmapManager in the constructor and are loaded again at draw time whenever
 * they are null or recycled, so draw still works after release().
 */
package com.sytadex.go.dynamicscreen.egg.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.sytadex.go.dynamicscreen.egg.R;

public class GameOverRenderer {
	private Bitmap shareBackground;

	private Bitmap modeImage;
	private Bitmap coinPanel;
	
	private Bitmap lightImage;
	private Bitmap lightBackground;
	
	private Paint paint;
	
	private Context context;
	
	private BitmapManager loader;
	
	private int modeImageRes;
	
	public GameOverRenderer(Context context) {
		this.context = context;
		loader = BitmapManager.getInstance(this.context);
		initAssets();
	}

	private void initAssets() {
		// Unknown modes fall back to the classic badge.
		if (GameInfo.mode == GameInfo.GameMode.CLASSIC) {
			modeImageRes = R.drawable.gameover_mode_classi;
		} else if (GameInfo.mode == GameInfo.GameMode.ARCADE) {
			modeImageRes = R.drawable.gameover_mode_arcade;
		} else if (GameInfo.mode == GameInfo.GameMode.ZEN) {
			modeImageRes = R.drawable.gameover_mode_zen;
		} else {
			modeImageRes = R.drawable.gameover_mode_classi;
		}
		
		shareBackground = loader.getScaledBitmap(context.getResources(),
				R.drawable.share_bg, 1.0f);
		lightBackground = loader.getScaledBitmap(context.getResources(),
				R.drawable.gameover_ligt_bg, 1.0f);
		modeImage = loader.getScaledBitmap(context.getResources(), modeImageRes, 1.0f);
		lightImage = loader.getScaledBitmap(context.getResources(), R.drawable.gameover_light, 1.0f);
		coinPanel = loader.getScaledBitmap(context.getResources(), R.drawable.game_coin_panel, 1.0f);
		
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "font/comicbd_1.ttf"));
		paint.setAntiAlias(true);
		paint.setStrokeWidth(16f);
        paint.setStyle(Paint.Style.FILL);
	}
	
	public void draw(Canvas canvas) {
		if (GameInfo.mode == GameInfo.GameMode.CLASSIC) {
			modeImageRes = R.drawable.gameover_mode_classi;
		} else if (GameInfo.mode == GameInfo.GameMode.ARCADE) {
			modeImageRes = R.drawable.gameover_mode_arcade;
		} else if (GameInfo.mode == GameInfo.GameMode.ZEN) {
			modeImageRes = R.drawable.gameover_mode_zen;
		} 
		// The badge is fetched on every draw so it follows the current GameInfo.mode; with an
		// unmatched mode the previous resource is kept.
		modeImage = loader.getScaledBitmap(context.getResources(), modeImageRes, 1.0f);
		
		drawContent(canvas);
	}
	
	private void drawContent(Canvas canvas) {
		float scaleX = ScreenInfo.scaleX;
		float scaleY = ScreenInfo.scaleY;
		
		// Each element is drawn inside its own save and restoreToCount pair so translations never
		// leak; the outer save also undoes the scale.
		int rootSave = canvas.save();
		canvas.scale(scaleX, scaleY);
		
		// Missing or recycled bitmaps are reloaded before use.
		if(shareBackground == null || shareBackground.isRecycled()) {
			shareBackground = loader.getScaledBitmap(context.getResources(), R.drawable.share_bg, 1.0f);
		}
		canvas.drawBitmap(shareBackground, 0, 0, null);
		
		int lightBackgroundSave = canvas.save();
		if(lightBackground == null || lightBackground.isRecycled()) {
			lightBackground = loader.getScaledBitmap(context.getResources(), R.drawable.gameover_ligt_bg, 1.0f);
		}
		// Elements are centred on the background: with a 720 px background and a 400 px image, the
		// x offset is 360 - 200 = 160 (integer division).
		canvas.translate(shareBackground.getWidth() / 2 - lightBackground.getWidth() / 2, 410);
		canvas.drawBitmap(lightBackground, 0, 0, null);
		canvas.restoreToCount(lightBackgroundSave);
		
		int modeSave = canvas.save();
		if(modeImage == null || modeImage.isRecycled()) {
			modeImage = loader.getScaledBitmap(context.getResources(), modeImageRes, 1.0f);
		}
		canvas.translate(shareBackground.getWidth() / 2 - modeImage.getWidth() / 2, 400);
		canvas.drawBitmap(modeImage, 0, 0, null);
		canvas.restoreToCount(modeSave);
		
		int lightSave = canvas.save();
		if(lightImage == null || lightImage.isRecycled()) {
			lightImage = loader.getScaledBitmap(context.getResources(), R.drawable.gameover_light, 1.0f);
		}
		canvas.translate(shareBackground.getWidth() / 2 - lightImage.getWidth() / 2 + 10, 390);
		canvas.drawBitmap(lightImage, 0, 0, null);
		canvas.restoreToCount(lightSave);
		
		String score = GameInfo.score;
		if (GameInfo.mode == GameInfo.GameMode.CLASSIC) {
			// CLASSIC scores are seconds, so a seconds mark is appended.
			score = score + "\"";
		}
		// The score is drawn twice at the same spot, a coloured 16 px stroke first and then a
		// white fill over it, which leaves a coloured outline.
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(145);
		paint.setColor(0xff1759ef);
		int scoreStrokeSave = canvas.save();
		canvas.translate((float) (shareBackground.getWidth()/2 - paint.measureText(score)/2), 640);
        canvas.drawText(score, 0, 0, paint);
        canvas.restoreToCount(scoreStrokeSave);
        
        // FILL stays set for the best-score and coin text that follow.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        int scoreFillSave = canvas.save();
        canvas.translate((float) (shareBackground.getWidth()/2 - paint.measureText(score)/2), 640);
        canvas.drawText(score, 0, 0, paint);
        canvas.restoreToCount(scoreFillSave);
        
        String best = context.getResources().getString(R.string.game_best) + GameInfo.bestScore;
        if (GameInfo.mode == GameInfo.GameMode.CLASSIC) {
        	best = best + "\"";
		}
        paint.setTextSize(60);
        paint.setColor(0xff1759ef);
        int bestSave = canvas.save();
        canvas.translate((float) (shareBackground.getWidth()/2 - paint.measureText(best)/2), 740);
        canvas.drawText(best, 0, 0, paint);
        canvas.restoreToCount(bestSave);
        
        String coin = "+" + GameInfo.bonusPoints;
        int coinSave = canvas.save();
        if(coinPanel == null || coinPanel.isRecycled()) {
        	coinPanel = loader.getScaledBitmap(context.getResources(), R.drawable.game_coin_panel, 1.0f);
        }
        paint.setTextSize(40);
        paint.setColor(Color.WHITE);
        // The coin panel is centred below the best score. The bonus text is right-aligned inside
        // it 10 px from its right edge, on a baseline 43 px below its top.
        canvas.translate(shareBackground.getWidth()/2 - coinPanel.getWidth()/2, 830 - 10);
        canvas.drawBitmap(coinPanel, 0, 0, null);
        canvas.translate(coinPanel.getWidth() - paint.measureText(coin) - 10, 53 - 10);
        canvas.drawText(coin, 0, 0, paint);
        canvas.restoreToCount(coinSave);
		
		canvas.restoreToCount(rootSave);
	}
	
	/**
	 * Only drops the bitmap references; paint and context remain, so a later draw loads the
	 * bitmaps again.
	 */
	public void release() {
		shareBackground = null;
		modeImage = null;
		lightImage = null;
		lightBackground = null;
		coinPanel = null;
	}
}
