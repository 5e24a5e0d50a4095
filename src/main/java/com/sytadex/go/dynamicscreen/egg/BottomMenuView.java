/*
 * Draws a bottom bar of four buttons with two optional badges, and turns a touch-down on a button
 * into handler messages. The constructor reads a saved badge flag, fetches bitmaps from
 * RawBitmapCache and turns the ratio tables into design-space centres, in that order; draw and
 * onTouchEvent then share those centres and bitmaps. Pressing the status button clears the saved
 * flag, so the dock badge stays hidden from then on. setShowRedPoint switches the small badge on
 * the info button from outside.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

public class BottomMenuView implements DialogCallback{
	private Handler handler;
	
	/**
	 * Each ratio pair is an (x, y) fraction of GameHelper's design width and height that gives a
	 * button centre; updatePositions multiplies them out, so a 720-wide design puts home at x =
	 * 144.
	 */
	private static final float[] homeRatio = {
		0.2f, 0.755f
	};
	private static final float[] statusRatio = {
		0.4f, 0.755f
	};
	private static final float[] shopRatio = {
		0.6f, 0.755f
	};
	private static final float[] infoRatio = {
		0.8f, 0.755f
	};
	private static final float[] dockRatio = {
		0.448f, 0.73f
	};
	
	private Bitmap homeBitmap;
	private Bitmap statusBitmap;
	private Bitmap shopBitmap;
	private Bitmap infoBitmap;
	private Bitmap dockBitmap;
	private Bitmap redPointBitmap;
	
	/**
	 * Read from preferences with a default of true, so the dock badge shows until the status
	 * button has been pressed once.
	 */
	private boolean needShowNew;
	private boolean showRedPoint;
	
	private float[] dockPos = new float[2];
	
	private float homeX;
	private float homeY;
	private float statusX;
	private float statusY;
	private float shopX;
	private float shopY;
	private float infoX;
	private float infoY;
	
	private boolean homePressed;
	private boolean statusPressed;
	private boolean shopPressed;
	private boolean infoPressed;
	
	private void loadPreferences() {
		SharedPreferences prefs = GameHelper.getContext().getSharedPreferences("egg_tool_prefrence_name", Context.MODE_PRIVATE);
		needShowNew = prefs.getBoolean("key_isneedshow_new_mainstatus", true);
	}
	
	/**
	 * Positions are worked out once here from the design size GameHelper holds at construction, so
	 * later changes to that size do not move the buttons.
	 */
	public BottomMenuView(Handler handler) {
		this.handler = handler;
		loadPreferences();
		loadBitmaps();
		updatePositions();
	}
	
	private void updatePositions() {
		homeX = GameHelper.designWidth * homeRatio[0];
		homeY = GameHelper.designHeight * homeRatio[1];
		statusX = GameHelper.designWidth * statusRatio[0];
		statusY = GameHelper.designHeight * statusRatio[1];
		shopX = GameHelper.designWidth * shopRatio[0];
		shopY = GameHelper.designHeight * shopRatio[1];
		infoX = GameHelper.designWidth * infoRatio[0];
		infoY = GameHelper.designHeight * infoRatio[1];
		dockPos[0] = GameHelper.designWidth * dockRatio[0];
		dockPos[1] = GameHelper.designHeight * dockRatio[1];
	}
	
	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		// When the cache is unavailable the bitmaps stay null; drawBitmap skips them and hitTest
		// returns false for them.
		if (cache != null) {
			homeBitmap = cache.getBitmap("button_home");
			statusBitmap = cache.getBitmap("button_status");
			shopBitmap = cache.getBitmap("button_shop");
			infoBitmap = cache.getBitmap("button_info");
			dockBitmap = cache.getBitmap("dock_new");
			redPointBitmap = cache.getBitmap("red_point");
		}
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		drawBitmap(canvas, paint, homeBitmap, 1.0f, 255, homeX, homeY, 0.0f, 0.0f, false, 0);
		drawBitmap(canvas, paint, statusBitmap, 1.0f, 255, statusX, statusY, 0.0f, 0.0f, false, 0);
		drawBitmap(canvas, paint, shopBitmap, 1.0f, 255, shopX, shopY, 0.0f, 0.0f, false, 0);
		drawBitmap(canvas, paint, infoBitmap, 1.0f, 255, infoX, infoY, 0.0f, 0.0f, false, 0);
		if(showRedPoint)
		{
			// The badge is centred 30% of the info button's width to the right of the button
			// centre and 30% of its height above it, for example 30 px right and 30 px up for a
			// 100x100 button.
			drawBitmap(canvas, paint, redPointBitmap, 1.0f, 255, infoX + infoBitmap.getWidth() * 0.3f, infoY - infoBitmap.getHeight() * 0.3f, 0.0f, 0.0f, false, 0);
		}
	    if(needShowNew)
	    {
	    	drawBitmap(canvas, paint, dockBitmap, 1.0f, 255, dockPos[0], dockPos[1], 0.0f, 0.0f, false, 0);
	    }

	}
	
	public boolean onTouchEvent(MotionEvent event) {
		boolean eventHandled = false;
		int action = event.getAction();
		float pointerX = event.getX();
		float pointerY = event.getY();
		// Only ACTION_DOWN is handled, so a button fires as soon as it is touched rather than on
		// release; any other action, or a down that hits nothing, returns false.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// All four flags are recomputed on each down; if hit areas overlap, the if-chain below
			// gives home priority, then status, shop and info.
			homePressed = hitTest(homeBitmap, homeX, homeY, pointerX, pointerY);
			statusPressed = hitTest(statusBitmap, statusX, statusY, pointerX, pointerY);
			shopPressed = hitTest(shopBitmap, shopX, shopY, pointerX, pointerY);
			infoPressed = hitTest(infoBitmap, infoX, infoY, pointerX, pointerY);
			// while restricted, every button leads back to the home screen
			if (homePressed) {
				if(PetStateStore.getInstance(GameHelper.getContext()).isGameOver()){
					handler.sendEmptyMessage(10001);
					handler.sendEmptyMessage(40007);
				}else{
					handler.sendEmptyMessage(10001);
				}
				eventHandled = true;
			} else if (statusPressed) {
				if(PetStateStore.getInstance(GameHelper.getContext()).isGameOver()){
					handler.sendEmptyMessage(10001);
					handler.sendEmptyMessage(40007);
				}else{
					// Outside game over, each button sends its own code, 10001 to 10004 in bar
					// order, which are the same values CurrentScreenView.draw switches on.
					handler.sendEmptyMessage(10002);
				}
				// The badge flag is cleared whether or not the game is over, and commit writes it
				// synchronously so the next loadPreferences reads false.
				if(needShowNew)
				{
					SharedPreferences prefs = GameHelper.getContext().getSharedPreferences("egg_tool_prefrence_name", Context.MODE_PRIVATE);
					
					needShowNew = false;
					prefs.edit().putBoolean("key_isneedshow_new_mainstatus",needShowNew).commit();
					
					
				}
				eventHandled = true;
			} else if (shopPressed) {
				if(PetStateStore.getInstance(GameHelper.getContext()).isGameOver()){
					handler.sendEmptyMessage(10001);
					handler.sendEmptyMessage(40007);
				}else{
				handler.sendEmptyMessage(10003);
				}
				eventHandled = true;
			} else if (infoPressed) {
				if(PetStateStore.getInstance(GameHelper.getContext()).isGameOver())
				{
					handler.sendEmptyMessage(10001);
					handler.sendEmptyMessage(40007);
				}else
				{
					handler.sendEmptyMessage(10004);
				}
				eventHandled = true;
			}
			break;
		}
		return eventHandled;
	}
	
	/**
	 * The design-space centre and bitmap half-size are both multiplied by GameHelper.uniformScale
	 * before comparing with the raw touch point; with scale 2, centre x 144 and width 100, touches
	 * from x 188 to 388 hit, and the edges count.
	 */
	public boolean hitTest(Bitmap bitmap, float xW, float yW, float x, float y) {
		return bitmap != null && Math.abs(xW * GameHelper.uniformScale - x) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f && Math.abs(yW * GameHelper.uniformScale - y) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f;
	}
	
	/**
	 * Centres the bitmap on (xW, yW) by translating to its top-left corner; getWidth()/2 is
	 * integer division, so a 101-wide bitmap shifts by 50. Alpha is clamped to 0..255 and set back
	 * to 255 afterwards because the Paint belongs to the caller, and restoreToCount undoes the
	 * translate, scale and rotate.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float xW, float yW, float offsetX, float offsetY, boolean isRotate, int degree) {
		if (bitmap != null && !bitmap.isRecycled()) {
			int count = canvas.save();
			canvas.translate(xW - bitmap.getWidth() / 2 + offsetX, yW - bitmap.getHeight() / 2 + offsetY);
			canvas.scale(scale, scale);
			if(isRotate)
			  canvas.rotate(degree, 0.5f * bitmap.getWidth(), 0.5f * bitmap.getHeight()); 
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
			paint.setAlpha(255);
			canvas.restoreToCount(count);
		}
	}

	public void release() {
		
	}

	@Override
	public void onConfirm() {
		
	}

	@Override
	public void onCancel() {
		
	}

	/**
	 * Only updates the flag; the badge appears or disappears on the next draw call.
	 */
	public void setShowRedPoint(boolean show)
	{
		if(showRedPoint !=show)
		{
			showRedPoint = show;
		}
		
	}
}
