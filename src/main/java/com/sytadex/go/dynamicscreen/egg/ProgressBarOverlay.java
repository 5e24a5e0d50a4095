/*
 * Draws a progress bar with a level badge and percent label for the current pet state read from
 * PetStateStore. At construction it caches the progress as a whole percent, computes centre points
 * from design size, loads four bitmaps and builds an offscreen buffer holding the filled part of
 * the bar. Each draw call reads the progress again and redraws the buffer only when the whole
 * percent has changed, then paints the background, buffer and badge, and writes the best level
 * with an outline and the percent as text. The buffer is the fill image with everything right of
 * the progress point erased by a DST_OUT mask.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;

/**
 * 进度条和节点ICON
 */
public class ProgressBarOverlay {
	//节点ICON的位置，根据屏幕尺寸成比例
	private static final float[] progressScale = {0.26f, 0.26f};
	//百分比的位置，根据屏幕尺寸成比例
	private static final float[] percentScale = {0.5f, 0.26f}; 
	//百分比字段的蓝色
	private static final int blueColor = Color.parseColor("#2c509d");
	//进化节点文字的颜色
	private static final int yellowColor = Color.parseColor("#fff585");
	//进化节点文字的阴影颜色
	private static final int redColor = Color.parseColor("#c82034");
	
	//节点ICON
	private Bitmap progressIcon;
	//进度条背景板
	private Bitmap progressBg;
	//进度条当前区域
	private Bitmap progressCurrent;
	//进度条的Mask
	private Bitmap progressMask;
	//当前进度条
	private Bitmap progressBuffer;
	//节点ICON的位置
	private float[] iconPosition = new float[2];
	//百分比和背景板的位置
	private float[] barPosition = new float[2];
	private Handler handler;	
	
	private PorterDuffXfermode xfermode;
	private Paint maskPaint;
	/**
	 * Canvas bound to progressBuffer; renderBar draws into the buffer through it, so the buffer
	 * must be created first.
	 */
	private Canvas bufferCanvas;
	
	//当前进度的百分比
	private int percent;
	//当前进化等级
	private int count;
	
	/**
	 * The constructor does all loading and buffer setup, so the overlay can be drawn straight
	 * after construction.
	 */
	public ProgressBarOverlay(Handler handler){
		this.handler = handler;
		init();
	}
	
	private void computePositions(){
		iconPosition[0] = GameHelper.designWidth * progressScale[0];
		iconPosition[1] = GameHelper.designHeight * progressScale[1];
		barPosition[0] = GameHelper.designWidth * percentScale[0];
		barPosition[1] = GameHelper.designHeight * percentScale[1];
	}
	
	private void init(){
		// The percent is the fraction times 100 truncated by the int cast; for example, 0.456
		// gives 45.
		Context context = GameHelper.getContext();
		//读取当前进度百分比，在本类中缓存下来
		percent = (int) (PetStateStore.getInstance(context).getLevelProgress() * 100);
		computePositions();
		loadBitmaps();
		// Runs after loadBitmaps because the buffer takes the size of the fill image and renderBar
		// draws the fill and mask images.
		initBuffer();
	}
	
	private void initBuffer(){
		// DST_OUT keeps the destination only where the source is transparent, so painting the mask
		// over the bar erases the bar wherever the mask is opaque.
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		maskPaint = new Paint();
		maskPaint.setXfermode(xfermode);
		maskPaint.setColor(Color.BLACK);
		maskPaint.setAntiAlias(true);
		//根据进度条的图，构造缓存位图
		progressBuffer = Bitmap.createBitmap(progressCurrent.getWidth(), progressCurrent.getHeight(), Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas();
		// The buffer has the same size as the fill image, so both can be drawn at the same centre
		// with no offset.
		bufferCanvas.setBitmap(progressBuffer);
		renderBar();
	}
	
	//缓存当前进度
	private void renderBar(){
		// Clears the buffer to fully transparent first; otherwise the previous fill would still
		// show after the progress goes down.
		bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		bufferCanvas.drawBitmap(progressCurrent, 0, 0, null);
		// The mask's left edge is placed at the progress point; for example, a 400-wide bar at 45
		// percent is erased from x = 180 rightward, leaving 180 pixels of fill.
		bufferCanvas.drawBitmap(progressMask, progressCurrent.getWidth() * (percent / 100.0f), 0, maskPaint);
	}
	
	
	private void loadBitmaps(){
		Context context =GameHelper.getContext(); 
		RawBitmapCache cache = RawBitmapCache.getInstance(context);
		if(cache != null){
			progressIcon = cache.getBitmap("main_progress_bar_icon");
			progressBg = cache.getBitmap("main_progress_bar_bg");
			progressCurrent = cache.getBitmap("main_progress_bar_current");
			progressMask = cache.getBitmap("main_progress_bar_current_mask");
		}
	}
	
	/**
	 * Layers are painted in a fixed order (background, then the buffered fill at the same centre,
	 * then the badge), so the fill covers the background and the badge covers both.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint){
		//读取最新的百分比，以便即时更新进度；但当百分比变化时才进行实际渲染
		int newPercent = (int) (PetStateStore.getInstance(GameHelper.getContext()).getLevelProgress()*100);
		// Re-rendering only when the whole percent changes avoids clearing and redrawing the
		// buffer on every frame.
		if(newPercent != percent){
			percent = newPercent;
			renderBar();
		}
		//绘制背景板
		drawBitmap(canvas, paint, progressBg, 1.0f, 1.0f, 255, barPosition[0], barPosition[1], 0.0f, 0.0f, false, 0);
		//绘制当前进度
		drawBitmap(canvas, paint, progressBuffer, 1.0f, 1.0f, 255, barPosition[0], barPosition[1], 0.0f, 0.0f, false, 0);
		//绘制进化节点
		drawBitmap(canvas, paint, progressIcon, 1.0f, 1.0f, 255, iconPosition[0], iconPosition[1], 0.0f, 0.0f, false, 0);
		
		//获取当前进化节点号
		count = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
		float size =  25.0f;
		// Levels of 10 or more (two or more digits) use size 20 instead of 25 so the number fits
		// on the badge.
		if(count >= 10){
			size = 20;
		}else{
			size = 25.0f;
		}
		//绘制文字：进化等级，百分比
	    drawOutlinedText(canvas, paint, count + "", 1.0f, 255, iconPosition[0] + progressIcon.getWidth() * 0.0f, iconPosition[1] + progressIcon.getHeight() * 0.5f, 0.0f, 0.0f, yellowColor , size , false, 1.5f, redColor);

	    // The right flag places the label's left end at this point instead of centring it, so the
	    // text starts near the right end of the bar, 0.978 of the background width right of the
	    // badge centre.
	    drawText(canvas, paint, percent + "%", 1.0f, 255, iconPosition[0] + progressBg.getWidth() * 0.978f, iconPosition[1] + progressIcon.getHeight() * 0.18f, 0.0f, 0.0f, blueColor, 30, true);
	}
	
	/**
	 * Same centring as in the other drawing helpers, but it takes separate x and y scale factors.
	 */
	private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scaleX, float scaleY, int alpha, float x, float y, float offsetX, float offsetY, boolean isRotate, int angle){
    	if(bitmap == null || bitmap.isRecycled()){
    		return;
    	}
    	int saved = canvas.save();
    	//平移到目标位置
    	canvas.translate(x - bitmap.getWidth()/2 + offsetX, y - bitmap.getHeight()/2 + offsetY);
    	//根据参数进行缩放和旋转
    	canvas.scale(scaleX, scaleY);
    	if(isRotate){
    		canvas.rotate(angle, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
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
	
    /**
     * Unlike the dialog version, it sets the color before measuring and drawing, and it leaves the
     * paint with that color afterwards.
     */
    private void drawText(Canvas canvas, Paint paint, String t, float scale, int alpha, float x, float y, float offsetX, float offsetY, int color, float textSize, boolean rightFlag){
    	int saved = canvas.save();
    	paint.setColor(color);
    	paint.setTextSize(textSize);
    	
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
    	canvas.drawText(t, 0, 0, paint);
    	//复位画笔的透明度，还原Canvas矩阵
    	paint.setAlpha(255);
    	canvas.restoreToCount(saved);
    }
    
    /**
     * Line height rounded up from the ascent and descent of a new default paint at the given size,
     * used to centre text vertically.
     */
    public float measureTextHeight(float size) {	
    	Paint p = new Paint();
    	p.setTextSize(size);
		Paint.FontMetrics fm = p.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }
	
    
	/**
	 * 绘制带描边的文字
	 */
    private void drawOutlinedText(Canvas canvas, Paint paint, String t, float scale, 
	     int alpha, float x, float y, float offsetX, float offsetY,int color,
	     float textSize, boolean rightFlag, float strokeWidth, int strokeColor) {
    	
    	// Shares the centring rules of drawText, then draws an outline by stamping the text in the
    	// stroke color around the origin before drawing the fill.
    	int saved = canvas.save();
    	paint.setTextSize(textSize);
    	
    	if(rightFlag){
        	//平移到目标位置
        	canvas.translate(x + offsetX, y + offsetY);
    	}else{
    		//以文字中心平移到目标位置
    		canvas.translate(x - paint.measureText(t)/2 + offsetX, y + -measureTextHeight(textSize)/2 + offsetY);
    	}
    	
    	//根据参数进行缩放
    	canvas.scale(scale, scale);
        //设置透明度
    	if(alpha < 0){
    		paint.setAlpha(0);
    	}else if(alpha > 255){
    		paint.setAlpha(255);
    	}else{
    		paint.setAlpha(alpha);
    	}
		//绘制外层数字
		paint.setColor(strokeColor);
        //向8个方向偏移绘制描边
        canvas.drawText(t, 0, -strokeWidth, paint);
        // The eight copies sit strokeWidth units away along each axis and diagonal, so with 1.5
        // the outline spreads about 1.5 units beyond the glyphs.
        canvas.drawText(t, 0, strokeWidth, paint);
        canvas.drawText(t, -strokeWidth, 0, paint);
        canvas.drawText(t, strokeWidth, 0, paint);
        canvas.drawText(t, strokeWidth, strokeWidth, paint);
        canvas.drawText(t, strokeWidth, -strokeWidth, paint);
        canvas.drawText(t, -strokeWidth, strokeWidth, paint);
        canvas.drawText(t, -strokeWidth, -strokeWidth, paint);
        
		//绘制内层数字
		paint.setColor(color);
		// The fill is drawn last so it sits on top of the outline copies, and the paint keeps this
		// fill color after the call.
		canvas.drawText(t, 0, 0, paint);
		
		//复位画笔的透明度，还原Canvas矩阵
    	paint.setAlpha(255);
    	canvas.restoreToCount(saved);
    }
}
