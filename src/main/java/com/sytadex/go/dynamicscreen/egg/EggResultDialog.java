/*
 * Shows an end-of-game panel with save, restart and close buttons over a background and content
 * image, turning button releases into Handler messages. Touch handling follows a press, drift and
 * release pattern: a down on any button arms it, moving beyond 15 scaled pixels disarms all
 * buttons, and an UP while armed runs each pressed button's action. Save and close only hide the
 * panel and post messages. Restart also wipes stored player and progress data through several
 * singletons and preference stores, sends broadcasts, starts the hatch activity and then calls
 * ElectronicPetMachineActivity.release and ViewReflectHelper.killApp.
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

public class EggResultDialog
{
	private Handler handler;
	private Bitmap bgBitmap;			
	private Bitmap contentBitmap;
	private Bitmap[] saveBitmaps;
	private Bitmap[] restartBitmaps;
	private Bitmap[] closeBitmaps;
	/**
	 * Shared by draw and onTouchEvent; while false, nothing is drawn and no touch is consumed.
	 */
	private boolean visible;	
	/**
	 * True from a down on any button until up, cancel or drift; it gates whether an UP triggers
	 * actions.
	 */
	private boolean touching;	
	private boolean savePressed;
	private boolean restartPressed;			
	private boolean closePressed;
	private float downX;
	private float downY;
	
	private static final float[] bgRatio = {0.5f, 0.475f};
	private float[] bgPos = new float[2];
	private static final float[] contentRatio = {0.5f, 0.465f};
	private float[] contentPos = new float[2];	
	private static final String[] saveImageNames = {"epm_dialog_button_save", "epm_dialog_button_save_press"};
	private static final float[] saveButtonRatio = {0.35f, 0.555f};
	private float[] saveButtonPos = new float[2];
	private static final String[] restartImageNames = {"epm_dialog_button_restart", "epm_dialog_button_restart_press"};
	private static final float[] restartButtonRatio = {0.65f, 0.555f};
	private float[] restartButtonPos = new float[2];
	private static final String[] closeImageNames = {"epm_dialog_button_close", "epm_dialog_button_close_press"};
	private static final float[] closeButtonRatio = {0.765f, 0.630f};
	private float[] closeButtonPos = new float[2];
	
	/**
	 * The panel starts hidden; bitmaps are fetched and positions computed once, here.
	 */
	public EggResultDialog(Handler handler)
	{
		this.handler = handler;
		resetState();
		loadBitmaps();
		initPositions();		
	}
	
	private void resetState()
	{
		visible = false;
	}
	
	public void setVisible(boolean bVisible)
	{
		visible = bVisible;
	}
	
	private void initPositions()
	{		
		bgPos[0] = GameHelper.designWidth * bgRatio[0];
		bgPos[1] = GameHelper.designHeight * bgRatio[1];
		
		contentPos[0] = GameHelper.designWidth * contentRatio[0];
		contentPos[1] = GameHelper.designHeight * contentRatio[1];
		
		saveButtonPos[0] = GameHelper.designWidth * saveButtonRatio[0];
		saveButtonPos[1] = GameHelper.designHeight * saveButtonRatio[1];
		
		restartButtonPos[0] = GameHelper.designWidth * restartButtonRatio[0];
		restartButtonPos[1] = GameHelper.designHeight * restartButtonRatio[1];
		
		closeButtonPos[0] = GameHelper.designWidth * closeButtonRatio[0];
		closeButtonPos[1] = GameHelper.designWidth * closeButtonRatio[1];
	}
	
	/**
	 * Each button keeps two images: index 0 is the normal one, also used for hit-testing, and
	 * index 1 the pressed one.
	 */
	private void loadBitmaps()
	{
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null)
		{
			bgBitmap = cache.getBitmap("epm_dialog_bg");
			contentBitmap = cache.getBitmap("epm_dialog_content_save");
			
			saveBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i)
			{
				saveBitmaps[i] = cache.getBitmap(saveImageNames[i]);
			}
			
			restartBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i)
			{
				restartBitmaps[i] = cache.getBitmap(restartImageNames[i]);
			}
			
			closeBitmaps = new Bitmap[2];
			for (int i = 0; i < 2; ++i)
			{
				closeBitmaps[i] = cache.getBitmap(closeImageNames[i]);
			}

		}
		
	}	
	
	/**
	 * Each button draws its pressed image while its flag is set, giving press feedback until
	 * release or drift.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint)
	{
		if (visible)
		{
			drawBitmap(canvas, paint, bgBitmap, 1.0f, 255, bgPos[0], bgPos[1], 0, 0, false, 0);
			drawBitmap(canvas, paint, contentBitmap, 1.0f, 255, contentPos[0], contentPos[1], 0, 0, false, 0);
			int index = savePressed ? 1 : 0;
			drawBitmap(canvas, paint, saveBitmaps[index], 1.0f, 255, saveButtonPos[0], saveButtonPos[1], 0, 0, false, 0);
			index = restartPressed ? 1 : 0;
			drawBitmap(canvas, paint, restartBitmaps[index], 1.0f, 255, restartButtonPos[0], restartButtonPos[1], 0, 0, false, 0);
			index = closePressed ? 1 : 0;
			drawBitmap(canvas, paint, closeBitmaps[index], 1.0f, 255, closeButtonPos[0], closeButtonPos[1], 0, 0, false, 0);		
		}
	}	

	/**
	 * There is no background check here, so a down that misses every button returns false and the
	 * event passes on to the caller.
	 */
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (visible)
		{
			int action = event.getAction();
			boolean result = false;    	    	
			float tempX = event.getX();
			float tempY = event.getY();
			
			switch (action) 
			{
				case MotionEvent.ACTION_DOWN:
				{              
					downX = tempX;
					downY = tempY;
	    	    	
					// All three buttons are tested independently; if their images overlap, one
					// down can arm several, and the release then fires each of them.
					restartPressed = hitTest(restartBitmaps[0], restartButtonPos[0], restartButtonPos[1], tempX, tempY);
					savePressed = hitTest(saveBitmaps[0], saveButtonPos[0], saveButtonPos[1], tempX, tempY);
					closePressed = hitTest(closeBitmaps[0], closeButtonPos[0], closeButtonPos[1], tempX, tempY);

					if (restartPressed || savePressed || closePressed)
					{
						touching = true;
						result = true;
					}  
				}
				break;                   
            
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					// ACTION_CANCEL only clears the press. On ACTION_UP each flag still set runs its
					// own action in turn.
					if (touching && action == MotionEvent.ACTION_UP)
					{	
						if (restartPressed)
						{	
							visible = false;
							// The message is only queued on the handler, so resetGame below runs
							// before it is processed.
							handler.sendEmptyMessage(40008);
							resetGame();
						}
						
						if (savePressed)
						{
							visible = false;
							handler.sendEmptyMessage(40008);
							// Two messages are queued in this order: 40008 as on restart, then
							// 40062.
							handler.sendEmptyMessage(40062);
						}
	    	    	    	    	    
						if (closePressed)
						{
							visible = false;
							// Close posts only 60006 and touches no stored data.
							handler.sendEmptyMessage(60006);
						}

						result = true;
					} 
                
					// Every UP and CANCEL clears all flags, armed or not, so the next gesture
					// starts fresh.
					touching = false;
					restartPressed = false;
					savePressed = false;
					closePressed = false;
				}
				break;                   
                
				case MotionEvent.ACTION_MOVE:		
				{
					if (touching)
					{
						// Same tolerance as elsewhere: at uniformScale 2 a drift above 30 pixels
						// disarms every button and restores the normal images.
						if ((Math.abs(tempX - downX) > 15 * GameHelper.uniformScale 
							|| Math.abs(tempY - downY) > 15 * GameHelper.uniformScale))
						{
							touching = false;
							restartPressed = false;
							savePressed = false;					
							closePressed = false;
						}

						result = true;
					}                
				}
				break;                    
			}

			return result;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Inclusive box test centred at (x, y) × uniformScale with half-extents of half the bitmap
	 * size × uniformScale; a null bitmap never hits.
	 */
	public boolean hitTest(Bitmap bitmap, float x, float y, float touchX, float touchY) 
	{
		if (bitmap == null)
		{
			return false;
		}
		
		if (Math.abs(x * GameHelper.uniformScale - touchX) <= bitmap.getWidth() * GameHelper.uniformScale * 0.5f
			&& Math.abs(y * GameHelper.uniformScale - touchY) <= bitmap.getHeight() * GameHelper.uniformScale * 0.5f)
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	/**
	 * (x, y) is the bitmap's centre; alpha is clamped and the shared paint restored to 255 so
	 * later draws are unaffected.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float x, float y, 
								  float offsetX, float offsetY, boolean needRotate, int rotateAngle)
	{
		if (bitmap == null || bitmap.isRecycled())
		{
			return;
		}
		
		int newSC = canvas.save();		
		canvas.translate(x - bitmap.getWidth() / 2 + offsetX,
							 y - bitmap.getHeight() / 2 + offsetY);
		canvas.scale(scale, scale);
		if (needRotate)
		{
			canvas.rotate(rotateAngle, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
		}
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 255)
			alpha = 255;
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		paint.setAlpha(255);
		canvas.restoreToCount(newSC);
	}
	
	/**
	 * The restart broadcast and data wipe come first; the notification broadcast is sent only when
	 * StatusFlags reports one. The hatch screen is opened before release and killApp, which are
	 * called last.
	 */
	private void resetGame()
	{
		GameHelper.sendBroadcastAction("com.sytadex.go.dynamicscreen.eggEggRestart");
		resetPlayerData();
		
		// 取消通知
		if (StatusFlags.getInstance(GameHelper.getContext()).hasNotification())
		{
			GameHelper.sendBroadcastAction("com.sytadex.go.dynamicscreen.eggcanalNotification");
		}		
		
		openHatchScreen();
		
		// 释放资源		
		ElectronicPetMachineActivity.release();
		
		ViewReflectHelper.killApp();
	}
	
	/**
	 * Marks the game as not started, restarts the pet state store with flag true, resets the food,
	 * clean and home-background beans, clears the egg, species and task preferences, then marks
	 * every server code as new.
	 */
	private void resetPlayerData()
	{
		StatusFlags.getInstance(GameHelper.getContext()).setGameStarted(false);
		PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
		store.restart(true);
		
		PetNewFoodandCleanStatusBean bean = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext());
		bean.reset();		
		
		HomeBgBean.getInstance(GameHelper.getContext()).resetToDefaults();
		
		EggPreferences eggPreferences = new EggPreferences(GameHelper.getContext());
		eggPreferences.clearAll();
		
		SpeciesPreferences speciesPreferences = new SpeciesPreferences(GameHelper.getContext());
		speciesPreferences.clearAll();
		
		TaskPreferences taskPreferences = new TaskPreferences(GameHelper.getContext());
		taskPreferences.clearAll();
		
		ServerDataHelper.markAllCodesNew(GameHelper.getContext());
	}
	
	private void openHatchScreen()
	{
		// Started from the GameHelper context rather than from an activity passed in.
		EPMHatchActivity.start(GameHelper.getContext());
	}
}
