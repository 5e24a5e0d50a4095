/*
 * Draws a two-state settings button at a fixed fraction of the design size and opens
 * SettingActivity when it is tapped. The constructor loads the normal and pressed images from
 * RawBitmapCache and computes the centre point, after which draw shows the image that matches the
 * pressed flag. onTouchEvent sets the flag on a down inside the button, clears it if the finger
 * moves past a slop scaled by uniformScale, and starts the activity on a release while the flag is
 * still set. It returns true only for events that belong to the button's gesture.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.setting.SettingActivity;

/**
 * 设置按钮
 */
public class SettingButton {
	//设置按钮的正常状态和按下状态的图片名称
	private static final String[] buttonNames = {"button_main_setting", "button_main_setting_press"};
	//设置按钮的位置，根据屏幕尺寸成比例
	private static final float[] buttonScale = {0.85f, 0.22f};
	//设置按钮的图片，第一张为正常状态，第二张是按下状态
	private Bitmap[] buttonBitmaps;             //button bitmaps
	private Handler handler;
	
	//设置按钮的位置（中点）
	private float[] buttonPosition = new float[2]; //button position
	//按钮是否按下
	private boolean pressed;   //if button pressed
	//记录按下位置，用于判断手势移动情况
	private float downX;       //down positon
	private float downY;
	
	//设置界面是否已经打开
	private boolean settingOpened;  
	
	
	public SettingButton(Handler handler){
		this.handler = handler;
		reset();
		loadBitmaps();
		computePosition();
	}
	
	private void reset(){
		
	}
	
	/**
	 * The centre is a fraction of the design size; for example, 720 by 1280 gives (612, 281.6).
	 */
	private void computePosition(){
		buttonPosition[0] = GameHelper.designWidth * buttonScale[0];
		buttonPosition[1] = GameHelper.designHeight * buttonScale[1];
	}
	
    private void loadBitmaps(){
		Context context =GameHelper.getContext(); 
		RawBitmapCache cache = RawBitmapCache.getInstance(context);
		if(cache != null){
			buttonBitmaps = new Bitmap[2];
			for(int i = 0; i < 2; i++){
				buttonBitmaps[i] = cache.getBitmap(buttonNames[i]);
			}
		}
	}
    
    /**
     * Uses the pressed image while a press is held and not yet dropped, so the button shows
     * feedback from the down event until the release.
     */
    public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint){
		//绘制按钮
    	if(!pressed){
			drawBitmap(canvas, paint, buttonBitmaps[0], 1.0f, 255, buttonPosition[0], buttonPosition[1], 0.0f, 0.0f, false, 0);
    	}else{
			drawBitmap(canvas, paint, buttonBitmaps[1], 1.0f, 255, buttonPosition[0], buttonPosition[1], 0.0f, 0.0f, false, 0);
    	}
    }
    
    //处理触屏事件
    public boolean onTouchEvent(MotionEvent event){
    	boolean ret = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		switch(action){
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// Only a down event can start a press; moves that later enter the button do not.
			pressed = hitTest(buttonBitmaps[0], buttonPosition[0], buttonPosition[1], x, y);
			if(pressed){
				ret = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			//判断当前移动事件是否为过滤事件
			if(pressed){
				// Once the finger moves more than 15 times uniformScale pixels on either axis, the
				// press is dropped, but the remaining move events are still consumed.
				if(Math.abs(x-downX) > 15 * GameHelper.uniformScale 
						|| Math.abs(y-downY) > 15 * GameHelper.uniformScale){
					//只要有移动，即取消按下状态
					pressed = false;
				}
				ret = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			//放开按钮时，若在按钮内，则认为点击有效
			if(pressed && action == MotionEvent.ACTION_UP){
				// Launches the settings screen with the GameHelper context and records that it was
				// opened.
				settingOpened = true;
				SettingActivity.start(GameHelper.getContext());
				ret = true;
			}
			// Cleared after every up or cancel so the normal image is drawn again.
			pressed = false;
		default:
			break;
		}
		return ret;
	}
    
    //Bitmap是按照中心点绘制
    public boolean hitTest(Bitmap bitmap, float bX, float bY, float x, float y){
    	boolean ret = false;
    	do{
    		if(bitmap == null){
    			break;
    		}
    		if(Math.abs(bX * GameHelper.uniformScale - x) > bitmap.getWidth()
    		* GameHelper.uniformScale *0.5f || Math.abs(bY * GameHelper.uniformScale - y) > bitmap.getHeight() * GameHelper.uniformScale * 0.5f){
    			break;
    		}
    		ret = true;
    	}while(false);
    	return ret;
    }
	
	
    /**
     * Draws the bitmap centred on (x, y), then restores the canvas and sets the paint alpha back
     * to 255 for the next caller.
     */
    private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float x, float y, float offsetX, float offsetY, boolean rotateFlag, int rotate){
    	if(bitmap == null || bitmap.isRecycled()){
    		return;
    	}
    	int saved = canvas.save();
    	//平移到目标位置
    	canvas.translate(x - bitmap.getWidth()/2 + offsetX, y - bitmap.getHeight()/2 + offsetY);
    	//根据参数进行缩放和旋转
    	canvas.scale(scale, scale);
    	if(rotateFlag){
    		canvas.rotate(rotate, bitmap.getWidth()*0.5f, bitmap.getHeight()*0.5f);
    	}
    	
    	//设置透明度，绘制位图
    	if(alpha < 0){
    		paint.setAlpha(0);
    	}else if(alpha > 255){
    		paint.setAlpha(255);
    	}else{
    		paint.setAlpha(alpha);
    	}
    	canvas.drawBitmap(bitmap, 0, 0, paint);
    	//复位画笔的透明度，还原Canvas矩阵
    	paint.setAlpha(255);
    	canvas.restoreToCount(saved);
    }
	
}
