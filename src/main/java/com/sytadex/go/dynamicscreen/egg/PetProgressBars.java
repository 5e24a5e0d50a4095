/*
 * Draws three horizontal bars over a shared background, each filled in proportion to a
 * PetStateStore value and labelled with the value and its maximum. Positions and bitmaps are set
 * once in the constructor from fixed fractions of the design size. Each draw re-reads energy,
 * satiety and health, so the bars follow the store without a separate update call.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;

public class PetProgressBars {
	private static final float[] barsPosition={
		0.33f,0.5535f
	};
	
	/**
	 * Bars sit 0.016 of the width left of the background centre, the food, clean and health rows
	 * stepping down about 0.025 of the height each.
	 */
	private static final float[] foodOffset={
		barsPosition[0]-0.016f,barsPosition[1]-0.024f
	};
	private static final float[] cleanOffset={
		barsPosition[0]-0.016f,barsPosition[1]+0.0023f
	};
	private static final float[] healthOffset={
		barsPosition[0]-0.016f,barsPosition[1]+0.02725f
	};
	private static final int textColor=Color.parseColor("#f5f8d3");
	private static final int unitColor=Color.parseColor("#b8ba96");

	private Bitmap barBackground;
	private Bitmap foodBar;
	private Bitmap cleanBar;
	private Bitmap healthBar;
	
	private float[] barPosition;
	private float[] foodPosition;
	private float[] cleanPosition;
	private float[] healthPosition;
	
	private int foodValue;
	private int cleanValue;
	private int healthValue;
	
	/**
	 * Own anti-aliased paint for the labels and the clean and health bars, so the bold typeface
	 * set by drawBoldText stays off the caller's paint.
	 */
	private Paint paint;
	
	private PetStateStore petData;
	
	private Handler handler;
	
	public PetProgressBars(Handler h){
		barPosition=new float[2];
		foodPosition=new float[2];
		cleanPosition=new float[2];
		healthPosition=new float[2];
		
		handler=h;
		init();
	}
	
	private void scalePositions(){
		barPosition[0]=barsPosition[0]*GameHelper.designWidth;
		barPosition[1]=barsPosition[1]*GameHelper.designHeight;
		
		foodPosition[0]=foodOffset[0]*GameHelper.designWidth;
		foodPosition[1]=foodOffset[1]*GameHelper.designHeight;

		cleanPosition[0]=cleanOffset[0]*GameHelper.designWidth;
		cleanPosition[1]=cleanOffset[1]*GameHelper.designHeight;

		healthPosition[0]=healthOffset[0]*GameHelper.designWidth;
		healthPosition[1]=healthOffset[1]*GameHelper.designHeight;
	}
	
	private void init(){
		paint=new Paint();
		paint.setAntiAlias(true);

		scalePositions();
		loadBitmaps();

		petData=PetStateStore.getInstance(GameHelper.getContext());
		foodValue= petData.getEnergy();
		cleanValue= petData.getSatiety();
		healthValue= petData.getHealth();
	}
	
	/**
	 * Each fill is drawn with scaleX = value / maximum (24, 12, 6); as drawImage scales from the
	 * bar's top-left corner, the bar shrinks toward its left end, so energy 12 draws the food bar
	 * at half width. bw and bh from barBackground place the labels.
	 */
	public void draw(Camera camera,Matrix matrix,Canvas canvas,Paint paint){
		// Update data
		foodValue= petData.getEnergy();
		cleanValue= petData.getSatiety();
		healthValue= petData.getHealth();
		
		drawImage(canvas,paint,barBackground,1.0f,1.0f,255,barPosition[0],barPosition[1],0.0f,0.0f,false,0);
		float bw=barBackground.getWidth();
		float bh=barBackground.getHeight();

		drawImage(canvas,paint,foodBar,foodValue/24.0f,1.0f,255,foodPosition[0],foodPosition[1],0.0f,0.0f,false,0);
		// Food value
		String value = ""+foodValue;
		float offset=bw*0.29f;
		if(value.length()==1){
			offset=bw*0.34f;
		}else if(value.length()==2){
			offset=bw*0.29f;
		}else if(value.length()==3){
			offset=bw*0.24f;
		}
		drawBoldText(canvas,this.paint,value,1.0f,255,foodPosition[0]+offset,foodPosition[1]+barBackground.getHeight()*0.035f,0.0f,0.0f,textColor,18.0f,true);
		drawBoldText(canvas,this.paint,"/24",1.0f,255,foodPosition[0]+bw*0.4f,
				foodPosition[1]+barBackground.getHeight()*0.035f,
				0.0f,0.0f,unitColor,11.25f,true);
		
		drawImage(canvas,this.paint,cleanBar,cleanValue/12.0f,1.0f,255,cleanPosition[0],cleanPosition[1],0.0f,0.0f,false,0);
		// Clean value
		value = ""+cleanValue;
		// The clean label's default is 0.28*bw, unlike 0.29*bw for the other two, and applies only
		// to lengths other than 1 to 3.
		offset=bw*0.28f;
		if(value.length()==1){
			offset=bw*0.34f;
		}else if(value.length()==2){
			offset=bw*0.29f;
		}else if(value.length()==3){
			offset=bw*0.24f;
		}
		drawBoldText(canvas,this.paint,value,1.0f,255,cleanPosition[0]+offset,cleanPosition[1]+0.035f*bh,0.0f,0.0f,textColor,18.0f,true);
		drawBoldText(canvas,this.paint,"/12",1.0f,255,cleanPosition[0]+bw*0.4f,
				cleanPosition[1]+0.035f*bh,
				0.0f,0.0f,unitColor,11.25f,true);
		

		drawImage(canvas,this.paint,healthBar,healthValue/6.0f,1.0f,255,healthPosition[0],healthPosition[1],0.0f,0.0f,false,0);
		// Health
		value = ""+healthValue;
		offset=bw*0.29f;
		if(value.length()==1){
			offset=bw*0.34f;
		}else if(value.length()==2){
			offset=bw*0.29f;
		}else if(value.length()==3){
			offset=bw*0.24f;
		}
		drawBoldText(canvas,this.paint,value,1.0f,255,healthPosition[0]+offset,healthPosition[1]+0.035f*bh,0.0f,0.0f,textColor,18.0f,true);
		drawBoldText(canvas,this.paint,"/6",1.0f,255,healthPosition[0]+bw*0.4f,
				healthPosition[1]+bh*0.035f,
				0.0f,0.0f,unitColor,11.25f,true);
	}
	
	/**
	 * Leaves all four bitmaps null if RawBitmapCache.getInstance returns null.
	 */
	private void loadBitmaps(){
		RawBitmapCache bitmapCache=RawBitmapCache.getInstance(GameHelper.getContext());
		if(bitmapCache!=null){
			barBackground=bitmapCache.getBitmap("progress_bar_bg");
			foodBar=bitmapCache.getBitmap("progress_bar_food_current");
			cleanBar=bitmapCache.getBitmap("progress_bar_clean_current");
			healthBar=bitmapCache.getBitmap("progress_bar_health_current");
		}

	}
	
	
	/**
	 * Centres image on the given point (halves by integer division), scales from its top-left
	 * corner, clamps alpha to 0..255 and restores alpha and the canvas state after drawing.
	 */
	private void drawImage(Canvas canvas,Paint paint,Bitmap image,float scaleX,float scaleY,int alpha,float centerX,float centerY,float offsetX,float offsetY,boolean rotating,int angle){
		if(image!=null && !image.isRecycled()){
			int saveCount=canvas.save();
			canvas.translate(centerX-image.getWidth()/2+offsetX,centerY-image.getHeight()/2+offsetY);
			canvas.scale(scaleX,scaleY);
			if(rotating){
				canvas.rotate(angle,image.getWidth()*0.5f,image.getHeight()*0.5f);
			}
			if(alpha<0){
				paint.setAlpha(0);
			}else if(alpha>255){
				paint.setAlpha(255);
			}else{
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(image,0,0,paint);
			paint.setAlpha(255);
			canvas.restoreToCount(saveCount);
		}
	}
	
	/**
	 * Sets colour before alpha, since setColor also replaces the alpha. With alignLeft the
	 * baseline starts at (centerX, centerY); otherwise the text is centred by measured width and
	 * raised half a line height. Only alpha is reset, so colour, size and bold typeface stay on
	 * the paint.
	 */
	private void drawBoldText(Canvas canvas,Paint paint,String text,float scale,int alpha,float centerX,float centerY,float offsetX,float offsetY,int color,float fontSize,boolean alignLeft){
		int saveCount=canvas.save();
		paint.setColor(color);
		paint.setTextSize(fontSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		
		if(alignLeft){
			canvas.translate(centerX+offsetX,centerY+offsetY);
		}else{
			canvas.translate(centerX-paint.measureText(text)/2+offsetX,centerY-measureTextHeight(fontSize)/2+offsetY);
		}
		canvas.scale(scale,scale);
		
		if(alpha<0){
			paint.setAlpha(0);
		}else if(alpha>255){
			paint.setAlpha(255);
		}else{
			paint.setAlpha(alpha);
		}		
		canvas.drawText(text,0,0,paint);
		paint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}
	
	/**
	 * Line height from a fresh default Paint: ceil(descent - ascent), ascent being negative.
	 */
	public float measureTextHeight(float fontSize){
		Paint paint=new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm=paint.getFontMetrics();
		return (float)Math.ceil(fm.descent-fm.ascent);
	}
}
