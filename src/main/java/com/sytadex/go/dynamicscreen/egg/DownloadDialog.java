/*
 * Draws a modal download prompt on a canvas (background, wrapped message, labelled confirm button,
 * close button) and turns touches on it into one yes/no answer for a DialogListener. The
 * constructor loads bitmaps from RawBitmapCache, fixes centre points in design coordinates and
 * reads the text resources, after which draw and onTouchEvent do nothing until setVisible(true). A
 * touch outside the background hides the dialog and reports false. A press that starts on a button
 * and is released without moving past the slop hides the dialog and reports true for the share
 * button or false for the close button. Positions are kept in design units, and hitTest scales
 * them by GameHelper.uniformScale to compare them with touch pixels.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

/**
 * 下载对话框
 *
 */
public class DownloadDialog {
	/**
	 * Background image, drawn centred on dialogPosition; its bounds are the area in which touches
	 * stay in the dialog, and its width sets the text wrap width.
	 */
	private Bitmap dialogBg;
	//对话框的位置
	private static final float[] dialogScale = {0.5f, 0.475f};
	/**
	 * Index 0 is the normal image and index 1 the pressed image; draw picks one by sharePressed,
	 * while hit tests always use index 0.
	 */
	private static final String[] shareImageNames = {"epm_dialog_button_share_up", "epm_dialog_button_share_down"};
	//分享按钮的位置
	private static final float[] shareScale = {0.5f, 0.555f};
	
	private TextPaint textPaint;
    //对话框文字的颜色
	private static final int textColor = Color.parseColor("#2b5285");
	private static final String[] closeImageNames = {"epm_dialog_button_close", "epm_dialog_button_close_press"};
	//关闭按钮的位置
	private static final float[] closeScale = {0.81f, 0.37f};
	
	//分享按钮的图片
	private Bitmap[] shareButtons;
	//关闭按钮的图片
	private Bitmap[] closeButtons;
	/**
	 * Centre point of the dialog in design units, filled by computePositions from dialogScale;
	 * drawing uses it as is, and hitTest multiplies it by uniformScale to get screen pixels.
	 */
	private float[] dialogPosition = new float[2];
	/**
	 * 下载提示语句
	 */
	private String contentText = "It will take you few seconds to download the evolution files(1.0MB)."; //from strings
	//分享按钮的位置
	private float[] sharePosition = new float[2];
	
	//按钮文字
	private String buttonText = "Download"; //from strings
	
	//关闭按钮位置
	private float[] closePosition = new float[2];
	//按下的标记
	private boolean closePressed;
	//是否可见，即是否需要显示
	private boolean visible;
	
	//按下时坐标，用于判断手势是否离开按钮的有效区域
	private float downX, downY;
	//是否点击了分享按钮
	private boolean sharePressed;
	//是否点击了关闭按钮
	private boolean buttonPressed;
	
	private Handler handler;
	private DialogListener listener;
	
	/**
	 * The steps are independent of each other, so the order only matters in that loadStrings
	 * replaces the English literals in the fields with resource strings.
	 */
	public DownloadDialog(Handler handler, DialogListener listener){
		this.handler = handler;
		this.listener = listener;
		resetState();
		loadBitmaps();
		computePositions();
		loadStrings();
	}
	
	private void resetState(){
		visible = false;
	}
	
	private void loadStrings(){
		contentText = GameHelper.getContext().getResources().getString(R.string.merge_download_dialog_content);
		buttonText = GameHelper.getContext().getResources().getString(R.string.merge_download_dialog_botton_content);
	}
	
	public void setVisible(boolean visible){
		this.visible = visible;
	}
	
	/**
	 * If the cache is null, the bitmap fields and arrays stay null; drawBitmap skips null bitmaps
	 * and hitTest treats them as no hit.
	 */
	private void loadBitmaps(){
		Context context =GameHelper.getContext(); 
		RawBitmapCache cache = RawBitmapCache.getInstance(context);
		if(cache != null){
			dialogBg = cache.getBitmap("dialog_bg_merge_download");
			//分享按钮图片
			shareButtons = new Bitmap[2];
			for(int i = 0; i < 2; i++){
				shareButtons[i] = cache.getBitmap(shareImageNames[i]);
			}
			//关闭按钮图片
			closeButtons = new Bitmap[2];
			for(int i = 0; i < 2; i++){
				closeButtons[i] = cache.getBitmap(closeImageNames[i]);
			}
		}
	}
	
	/**
	 * Each position is the design size times a fixed fraction; for example, with designWidth 720
	 * and designHeight 1280, the dialog centre is (360, 608) and the close button is (583.2,
	 * 473.6).
	 */
	private void computePositions(){
		dialogPosition[0] = GameHelper.designWidth * dialogScale[0];
		dialogPosition[1] = GameHelper.designHeight * dialogScale[1];
		
		sharePosition[0] = GameHelper.designWidth * shareScale[0];
		sharePosition[1] = GameHelper.designHeight * shareScale[1];
		
		closePosition[0] = GameHelper.designWidth * closeScale[0];
		closePosition[1] = GameHelper.designHeight * closeScale[1];
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint){
		//若不可见，直接略过绘制
		if(!visible){
			return;
		}
		if(PetStateStore.getInstance(GameHelper.getContext()).getBestLevel() < 16) {
			
		}
		//绘制背景
		drawBitmap(canvas, paint, dialogBg, 1.0f, 255, dialogPosition[0], dialogPosition[1], 0.0f, 0.0f, false, 0);
		
		//绘制对话框内容
		float maxTextWidth = dialogBg.getWidth() - 50;
		// The message block's top-left corner is 220 units left of and 130 units above the dialog
		// centre, and it is wrapped to the background width minus 50; for example, a 500-wide
		// background gives 450-wide centred lines.
		drawStaticText(canvas, paint, contentText, 1.0f, 255, dialogPosition[0] - 220.0f,
				dialogPosition[1] - 130.0f, 0.0f, 0.0f, Color.WHITE, 32.0f,
				(int) maxTextWidth);
		
		//绘制分享按钮
		int currentButtonIndex = (sharePressed ? 1 : 0);
		drawBitmap(canvas, paint, shareButtons[currentButtonIndex], 1.0f, 255, sharePosition[0], sharePosition[1], 0.0f, 0.0f, false, 0);
		// The label is centred horizontally on the button; its y is moved down by a quarter of the
		// button height (integer division), and drawText then raises it by half the text line
		// height.
		drawText(canvas, paint, buttonText, 1.0f, 255, sharePosition[0], sharePosition[1] + shareButtons[0].getHeight() / 4, 0.0f, 0.0f, textColor, 32.0f, false);
		//绘制关闭按钮
		currentButtonIndex = (buttonPressed ? 1 : 0);
		drawBitmap(canvas, paint, closeButtons[currentButtonIndex], 1.0f, 255, closePosition[0], closePosition[1], 0.0f, 0.0f, false, 0);
	}
	
	//处理触屏事件
    public boolean onTouchEvent(MotionEvent event){
    	boolean ret = false;
    	if(!visible){
    		return ret;
    	}
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// This check runs before the action switch, so a down, move or up outside the background
		// closes the dialog; a null background makes every touch count as outside.
		if(!hitTest(dialogBg, dialogPosition[0], dialogPosition[1], x, y)){
			//若点击在对话框外，则关闭，并反馈给调用者
			visible = false;
			if(listener != null){
				listener.onResult(false);
			}
			ret = true;
			return ret;
		}
		switch(action){
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// Both tests use the unpressed images, and if the two areas overlap, both flags can be
			// set by one press.
			sharePressed = hitTest(shareButtons[0], sharePosition[0], sharePosition[1], x, y);
			buttonPressed = hitTest(closeButtons[0], closePosition[0], closePosition[1], x, y);
			if(sharePressed || buttonPressed){
				// closePressed marks that the current gesture began on one of the two buttons,
				// which is what makes later move and up events count.
				closePressed = true;
				ret = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			//判断当前移动事件是否为过滤事件
			if(closePressed){
				// The slop scales with the screen; for example, uniformScale 1.5 gives a limit of
				// 22.5 pixels on either axis before the press is dropped.
				if(Math.abs(x-downX) > 15 * GameHelper.uniformScale 
						|| Math.abs(y-downY) > 15 * GameHelper.uniformScale){
					//只要有移动，即取消按下状态
					closePressed = false;
					sharePressed = false;
					buttonPressed = false;
				}
				ret = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release commits; a cancel, or a release after the press was dropped, just
			// clears the flags below.
			if(closePressed && action == MotionEvent.ACTION_UP){
				if(sharePressed){
					//關閉面板
					visible = false;
					//反馈给调用者，表示确认
					if(listener != null){
						listener.onResult(true);
					}
				}
				// Checked separately from the share branch, so if both flags are set the listener
				// gets true and then false.
				if(buttonPressed){
					//關閉面板
					visible = false;
					//反馈给调用者，表示取消
					if(listener != null){
						listener.onResult(false);
					}
				}
				ret = true;
			}
			// Cleared on every up or cancel so the next gesture starts with no button held.
			closePressed = false;
			sharePressed = false;
			buttonPressed = false;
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
     * Draws the bitmap with its centre at (x, y) by moving the origin half its size up and left,
     * then applies scale and optional rotation about the bitmap's own centre; the half size uses
     * integer division, so a 101-wide image shifts by 50.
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
    	// Restoring to the saved count undoes the translate, scale and rotate, so later draws on
    	// the shared canvas are unaffected.
    	canvas.restoreToCount(saved);
    }
    
    private void drawText(Canvas canvas, Paint paint, String t, float scale, int alpha, float x, float y, float offsetX, float offsetY, int color, float textSize, boolean rightFlag){
    	int saved = canvas.save();
    	paint.setTextSize(textSize);
    	
    	// With rightFlag set, the text's left end sits on the point; otherwise it is centred
    	// horizontally, and its baseline is raised by half the line height.
    	if(rightFlag){
        	//平移到目标位置
        	canvas.translate(x + offsetX, y + offsetY);
    	}else{
    		//以文字中心平移到目标位置
    		canvas.translate(x - paint.measureText(t)/2 + offsetX, y + -measureTextHeight(textSize)/2 + offsetY);
    	}
    	
    	//根据参数进行缩放
    	canvas.scale(scale, scale);
    	
    	//设置透明度，绘制文字
    	if(alpha < 0){
    		paint.setAlpha(0);
    	}else if(alpha > 255){
    		paint.setAlpha(255);
    	}else{
    		paint.setAlpha(alpha);
    	}
    	paint.setColor(color);
    	canvas.drawText(t, 0, 0, paint);
    	//复位画笔的透明度，还原Canvas矩阵
    	paint.setAlpha(255);
    	canvas.restoreToCount(saved);
    }
    
    /**
     * Returns the full line height (descent minus a negative ascent, rounded up) from a new
     * default Paint, so the typeface of the drawing paint is not considered.
     */
    public float measureTextHeight(float size) {	
    	Paint p = new Paint();
    	p.setTextSize(size);
		Paint.FontMetrics fm = p.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }
    
    private void drawStaticText(Canvas canvas, Paint paint, String t, float scale, 
     int alpha, float x, float y, float offsetX, float offsetY,int color,
     float textSize, int limit) {
    	if(t == null || t.length() == 0){
    		return;
    	}
    	
    	int saved = canvas.save();
    	//此处需要用TextPaint，否则无法达到要求的排版效果
    	if(textPaint == null){
    		// Created once and reused by later draws; its typeface is copied from the paint passed
    		// on the first call only.
    		textPaint = new TextPaint();
    		textPaint.setFilterBitmap(true);
    		textPaint.setTypeface(paint.getTypeface());
    		textPaint.setAntiAlias(true);
    		textPaint.setStrokeWidth(2);
    		textPaint.setStyle(Paint.Style.FILL);
    	}
    	
	    textPaint.setTextSize(textSize);
	    canvas.translate(x + offsetX, y + offsetY);
	    //根据参数进行缩放
    	canvas.scale(scale, scale);
        //设置透明度，绘制文字
    	if(alpha < 0){
    	    textPaint.setAlpha(0);
    	}else if(alpha > 255){
    		textPaint.setAlpha(255);
    	}else{
    		textPaint.setAlpha(alpha);
    	}
    	textPaint.setColor(color);
	    // Lays the text out in lines no wider than limit, each centred in that width, with line
	    // spacing 1.4 times the font height; an empty or null string returned early because there
	    // is nothing to lay out.
	    StaticLayout layout = new StaticLayout(t, textPaint, limit, Layout.Alignment.ALIGN_CENTER, 1.4f, 0.0f, false);
	    layout.draw(canvas);
	    //复位画笔的透明度，还原Canvas矩阵
    	textPaint.setAlpha(255);
    	canvas.restoreToCount(saved);
    }
    
    /**
     * 用于下载对话框的结果反馈
     *
     */
    public interface DialogListener{
    	/**
    	 * Called once per closing: true for the share button, false for the close button or a
    	 * touch outside the dialog.
    	 */
    	void onResult(boolean confirm);
    }
}
