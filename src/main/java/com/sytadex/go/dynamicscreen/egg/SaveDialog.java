/*
 * Shows a save-or-restart dialog with save, restart and close buttons over a background, and acts
 * when a press is released on a button. Positions are design-space fractions computed once;
 * touches are compared after scaling by uniformScale, and a drift past a small slop cancels the
 * press. Each button hides the dialog and sends 40008; save also sends 60007, while restart
 * broadcasts a restart, wipes pet, egg, species, task and background data, opens the hatch screen
 * and then releases the activity and calls killApp.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataHelper;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.TaskPreferences;
import com.sytadex.go.dynamicscreen.egg.widget.ViewReflectHelper;

/**保存或重新开始对话框*/
public class SaveDialog {

	/**
	 * Centres as fractions of the design width and height, turned into design coordinates by
	 * computePositions.
	 */
	private static final float[] bgRatio = {0.5f, 0.475f};
	private static final float[] contentRatio = {0.5f, 0.465f};
	
	private static final String[] saveImageNames = {"epm_dialog_button_save", "epm_dialog_button_save_press"};
	private static final float[] saveRatio = {0.35f, 0.555f};
	
	private static final String[] restartImageNames = {"epm_dialog_button_restart", "epm_dialog_button_restart_press"};
	private static final float[] restartRatio = {0.65f, 0.555f};
	
	private static final String[] closeImageNames = {"epm_dialog_button_close", "epm_dialog_button_close_press"};
	private static final float[] closeRatio = {0.765f, 0.630f};
	
	private Handler handler;
	
	private Bitmap bgBitmap;
	private Bitmap contentBitmap;
	private Bitmap[] saveBitmaps;
	private Bitmap[] restartBitmaps;
	private Bitmap[] closeBitmaps;
	
	private float[] bgPosition = new float[2];
	private float[] contentPosition = new float[2];
	private float[] savePosition = new float[2];
	private float[] restartPosition = new float[2];
	private float[] closePosition = new float[2];
	
	private boolean visible;
	/**
	 * True only while a down touch landed on some button and has not drifted; ACTION_UP acts only
	 * when it is set.
	 */
	private boolean touching;
	
	private boolean restartPressed;
	private boolean savePressed;
	private boolean closePressed;
	private float touchStartX;
	private float touchStartY;
	
	public SaveDialog(Handler handler) {
		this.handler = handler;
		
		hide();
		loadBitmaps();
		computePositions();
	}
	
	private void hide() {
		visible = false;
	}
	
	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}
	
	private void computePositions() {
		bgPosition[0] = GameHelper.designWidth * bgRatio[0];
		bgPosition[1] = GameHelper.designHeight * bgRatio[1];
		
		contentPosition[0] = GameHelper.designWidth * contentRatio[0];
		contentPosition[1] = GameHelper.designHeight * contentRatio[1];
		
		savePosition[0] = GameHelper.designWidth * saveRatio[0];
		savePosition[1] = GameHelper.designHeight * saveRatio[1];
		
		restartPosition[0] = GameHelper.designWidth * restartRatio[0];
		restartPosition[1] = GameHelper.designHeight * restartRatio[1];
		
		closePosition[0] = GameHelper.designWidth * closeRatio[0];
		// The close button's vertical position is scaled by the design width rather than the
		// height.
		closePosition[1] = GameHelper.designWidth * closeRatio[1];
	}
	
	private void loadBitmaps() {
		// If the cache is missing, the bitmaps stay null; drawBitmap then skips them and isHit
		// reports no hit.
		RawBitmapCache bitmapCache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (bitmapCache != null) {
			bgBitmap = bitmapCache.getBitmap("epm_dialog_bg");
			
			contentBitmap = bitmapCache.getBitmap("epm_dialog_content_save");
			
			saveBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				saveBitmaps[i] = bitmapCache.getBitmap(saveImageNames[i]);
			}
			
			restartBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				restartBitmaps[i] = bitmapCache.getBitmap(restartImageNames[i]);
			}
			
			closeBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; i++) {
				closeBitmaps[i] = bitmapCache.getBitmap(closeImageNames[i]);
			}
		}
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		if (visible) {
			drawBitmap(canvas, paint, bgBitmap, 1.0f, 255, bgPosition[0], bgPosition[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, contentBitmap, 1.0f, 255, contentPosition[0], contentPosition[1], 0, 0, false, 0);
			// Each button shows its second image while its press flag is set.
			int saveIndex = savePressed ? 1 : 0;
			drawBitmap(canvas, paint, saveBitmaps[saveIndex], 1.0f, 255, savePosition[0], savePosition[1], 0, 0, false, 0);
			int restartIndex = restartPressed ? 1 : 0;
			drawBitmap(canvas, paint, restartBitmaps[restartIndex], 1.0f, 255, restartPosition[0], restartPosition[1], 0, 0, false, 0);
			
			int closeIndex = closePressed ? 1 : 0;
			drawBitmap(canvas, paint, closeBitmaps[closeIndex], 1.0f, 255, closePosition[0], closePosition[1], 0, 0, false, 0);
		}
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		boolean handler = false;
		if (visible) {
			int action = event.getAction();
			float x = event.getX();
			float y = event.getY();
			
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = x;
					touchStartY = y;
					
					// All three buttons are tested, so overlapping buttons could each be marked
					// pressed.
					restartPressed = isHit(restartBitmaps[0], restartPosition[0], restartPosition[1], x ,y);
					savePressed = isHit(saveBitmaps[0], savePosition[0], savePosition[1], x, y);
					closePressed = isHit(closeBitmaps[0], closePosition[0], closePosition[1], x, y);
					
					// Only a press on a button claims the touch, so taps elsewhere pass through to
					// whatever handles the event next.
					if (restartPressed || savePressed || closePressed) {
						touching = true;
						handler = true;
					}
					break;
				// ACTION_CANCEL only clears the press. On ACTION_UP each flag still set runs its
				// own action in turn.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					
					if (touching && action == MotionEvent.ACTION_UP) {
						if (restartPressed) {
							visible = false;
							this.handler.sendEmptyMessage(40008);
							restart();
						}
						if (savePressed) {
							visible = false;
							this.handler.sendEmptyMessage(40008);
							this.handler.sendEmptyMessage(60007);
						}
						if (closePressed) {
							visible = false;
							this.handler.sendEmptyMessage(40008);
						}
						handler = true;
					}
					// Press flags are cleared on every release or cancel, whether or not anything
					// ran.
					touching = false;
					restartPressed = false;
					savePressed = false;
					closePressed = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touching) {
						// A drift beyond 15 design units, scaled to screen pixels, drops the
						// press, so a swipe that starts on a button triggers nothing.
						if (Math.abs(x - touchStartX) > GameHelper.uniformScale * 15.0f || Math.abs(y - touchStartY) > GameHelper.uniformScale * 15.0f) {
							touching = false;
							restartPressed = false;
							savePressed = false;
							closePressed = false;
						}
						handler = true;
					}
					break;
			}
		}
		return handler;
	}
	
	/**
	 * Compares the touch with the bitmap's rectangle scaled to screen size: a design centre of 168
	 * at uniformScale 2 with an 80-wide image accepts x from 256 to 416.
	 */
	public boolean isHit(Bitmap bitmap, float x, float y, float touchX, float touchY) {
		if (bitmap != null) {
			if (Math.abs(GameHelper.uniformScale * x - touchX) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f && Math.abs(GameHelper.uniformScale * y - touchY) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Centres the bitmap on (x, y) plus the offsets, scales it about its top-left corner,
	 * optionally rotates it about its centre, and puts the shared paint's alpha back to 255.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float x, float y, float offsetX, float offsetY, boolean useRotate, int rotate) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		int saveCount = canvas.save();
		canvas.translate(x - bitmap.getWidth() / 2 + offsetX, y - bitmap.getHeight() / 2 + offsetY);
		canvas.scale(scale, scale);
		if (useRotate) {
			canvas.rotate(rotate, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
		}
		if (alpha < 0)
			paint.setAlpha(0);
		else if (alpha > 255)
			paint.setAlpha(255);
		else
			paint.setAlpha(alpha);
		
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}
	
	/**点击重新开始处理*/
	private void restart() {
		// The restart broadcast goes out before any data is wiped, and the notification broadcast
		// only when flag 3 is set.
		GameHelper.sendBroadcastAction("com.sytadex.go.dynamicscreen.eggEggRestart");
		resetData();
		StatusFlags statusFlags = StatusFlags.getInstance(GameHelper.getContext());
		if (statusFlags.getFlag3()) {
			GameHelper.sendBroadcastAction("com.sytadex.go.dynamicscreen.eggcanalNotification");
		}
		openHatch();
		
		// Release and killApp come last, after the data reset and the hatch start have been
		// issued.
		ElectronicPetMachineActivity.release();
		ViewReflectHelper.killApp();
	}
	
	/**重置数据*/
	private void resetData() {
		// Wipes each store in turn; the order among them is not relied on by anything shown here.
		StatusFlags.getInstance(GameHelper.getContext()).setFlag4(false);
		//重置电子机数据
		PetStateStore.getInstance(GameHelper.getContext()).restart(true);
		//重置用品和装饰的使用状态
		PetNewFoodandCleanStatusBean newFoodandCleanBean = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext());
		newFoodandCleanBean.reset();
		
		//重置背景数据
		HomeBgBean bgBean = HomeBgBean.getInstance(GameHelper.getContext());
		bgBean.resetToDefaults();
		
		//清除掉蛋相关数据
		EggPreferences eggPreferences = new EggPreferences(GameHelper.getContext());
		eggPreferences.clearAll();
		SpeciesPreferences speciesPreferences = new SpeciesPreferences(GameHelper.getContext());
		speciesPreferences.clearAll();
		
		TaskPreferences taskPreferences = new TaskPreferences(GameHelper.getContext());
		taskPreferences.clearAll();
		
		// Besides the local stores, all codes held by ServerDataHelper are marked as new again.
		ServerDataHelper.markAllCodesNew(GameHelper.getContext());
	}
	
	/**
	 * 打开孵蛋界面
	 */
	private void openHatch() {
		// The hatch screen is started with the GameHelper context.
		EPMHatchActivity.start(GameHelper.getContext());
	}
}
