/*
 * Shows a status panel: a background image with the pet's level, its best level in outlined text
 * and three scores, each centred at fixed fractions of the design size. Values come from
 * PetStateStore at construction and again on every draw, skipped when the store instance is null.
 * handleTouch hit-tests a band of the background and on a press sends message 40001 to the Handler
 * given to the constructor.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

public class PetStatusPanel {
	/**
	 * Panel centre in fractions of the design size; the label positions below are offsets from it.
	 */
	private static final float[] anchorPosition={0.66f,0.47f};  

	/**
	 * Level label sits 0.075 of the height above the panel centre.
	 */
	private static final float[] levelOffset={
		anchorPosition[0],anchorPosition[1]-0.075f	};
	private static final int levelColor=Color.parseColor("#ffee7a");
	
	/**
	 * Best level sits 0.08 right of and 0.02 above the centre; the three scores sit 0.09 right,
	 * 0.04 apart vertically, starting 0.025 below.
	 */
	private static final float[] firstStatOffset={
		anchorPosition[0]+0.08f,anchorPosition[1]-0.02f};
	private static final int strokeColor=Color.parseColor("#935106");
	
	private static final float[] secondStatOffset={
		anchorPosition[0]+0.09f,anchorPosition[1]+0.025f
	};
	private static final float[] thirdStatOffset={
		anchorPosition[0]+0.09f,anchorPosition[1]+0.065f
	};
	private static final float[] fourthStatOffset={
		anchorPosition[0]+0.09f,anchorPosition[1]+0.105f
	};
	private static final int textColor=Color.parseColor("#f5f8d3");

	private Bitmap valueBackground;
	
	private float[] backgroundPosition;
	private float[] levelPosition;
	private float[] firstStatPosition;
	private float[] secondStatPosition;
	private float[] thirdStatPosition;
	private float[] fourthStatPosition;
	
	private int level;
	private int firstStat;
	private int secondStat;
	private int thirdStat;
	private int fourthStat;
	
	/**
	 * Result of the last ACTION_DOWN hit test, replaced on each press.
	 */
	private boolean pressed;
	
	private Handler handler;
	
	public PetStatusPanel(Handler h){
		backgroundPosition=new float[2];
		levelPosition=new float[2];
		firstStatPosition=new float[2];
		secondStatPosition=new float[2];
		thirdStatPosition=new float[2];
		fourthStatPosition=new float[2];
		
		handler=h;
		init();
	}
	
	private void scalePositions(){
		backgroundPosition[0]=anchorPosition[0]*GameHelper.designWidth;
		backgroundPosition[1]=anchorPosition[1]*GameHelper.designHeight;
		
		levelPosition[0]=levelOffset[0]*GameHelper.designWidth;
		levelPosition[1]=levelOffset[1]*GameHelper.designHeight;
		
		firstStatPosition[0]=firstStatOffset[0]*GameHelper.designWidth;
		firstStatPosition[1]=firstStatOffset[1]*GameHelper.designHeight;

		secondStatPosition[0]=secondStatOffset[0]*GameHelper.designWidth;
		secondStatPosition[1]=secondStatOffset[1]*GameHelper.designHeight;

		thirdStatPosition[0]=thirdStatOffset[0]*GameHelper.designWidth;
		thirdStatPosition[1]=thirdStatOffset[1]*GameHelper.designHeight;

		fourthStatPosition[0]=fourthStatOffset[0]*GameHelper.designWidth;
		fourthStatPosition[1]=fourthStatOffset[1]*GameHelper.designHeight;
	}
	
	/**
	 * Fills the values once so the fields are set before the first draw; a null store leaves them
	 * at 0.
	 */
	private void init(){
		scalePositions();
		loadBitmaps();

		PetStateStore pet=PetStateStore.getInstance(GameHelper.getContext());
		if(pet!=null){
			level=pet.getInterval();
			firstStat=pet.getBestLevel();
			// The (int) casts drop any fractional part of the scores.
			secondStat=(int)pet.getFoodScore();
			thirdStat=(int)pet.getPlayScore();
			fourthStat=(int)pet.getCleanScore();
		}
	}
	
	/**
	 * Re-reads the store each call; with a null instance the last values are drawn. Every label is
	 * centred on its position, and the caller's paint keeps the last colour and text size set
	 * here.
	 */
	public void draw(Camera camera,Matrix matrix,Canvas canvas,Paint paint){
		PetStateStore pet=PetStateStore.getInstance(GameHelper.getContext());
		if(pet!=null){
			level=pet.getInterval();
			firstStat=pet.getBestLevel();
			secondStat=(int)pet.getFoodScore();
			thirdStat=(int)pet.getPlayScore();
			fourthStat=(int)pet.getCleanScore();
		}
		
		drawImage(canvas,paint,valueBackground,1.0f,1.0f,255,backgroundPosition[0],backgroundPosition[1],0.0f,0.0f,false,0);
		drawText(canvas,paint,""+level,1.0f,255,levelPosition[0],levelPosition[1],0.0f,0.0f,levelColor,30.0f,false);
		drawOutlinedText(canvas,paint,""+firstStat,1.0f,255,firstStatPosition[0],firstStatPosition[1],0.0f,0.0f,Color.WHITE,30.0f,false,3.0f,strokeColor);
		drawText(canvas,paint,""+secondStat,1.0f,255,secondStatPosition[0],secondStatPosition[1],0.0f,0.0f,textColor,22.5f,false);
		drawText(canvas,paint,""+thirdStat,1.0f,255,thirdStatPosition[0],thirdStatPosition[1],0.0f,0.0f,textColor,22.5f,false);
		drawText(canvas,paint,""+fourthStat,1.0f,255,fourthStatPosition[0],fourthStatPosition[1],0.0f,0.0f,textColor,22.5f,false);
	}
	
	private void loadBitmaps(){
		RawBitmapCache bitmapCache=RawBitmapCache.getInstance(GameHelper.getContext());
		if(bitmapCache!=null){
			valueBackground=bitmapCache.getBitmap("epm_status_detail_value_bg");
		}
	}
	
	/**
	 * Only ACTION_DOWN is tested; other actions return false and leave pressed as it was. A hit
	 * sends the empty message 40001 to the Handler and returns true.
	 */
	public boolean handleTouch(MotionEvent event){
		boolean handled=false;
		int action=event.getAction();
		float x=event.getX();
		float y=event.getY();
		
		switch(action){
		case MotionEvent.ACTION_DOWN:
			pressed=isTouchInside(
					valueBackground,
					backgroundPosition[0],
					backgroundPosition[1],
					x,y);
			if(pressed){
				handler.sendEmptyMessage(40001);
				handled=true;
			}
			break;
		}
		return handled;
	}
	
	/**
	 * Positions are in design units and touches in pixels, so centre and size are scaled by
	 * uniformScale. A hit needs px within half the scaled width of the centre (inclusive) and py
	 * above the centre by more than 25% and less than 40% of the scaled height: a 200-high image
	 * at scale 1.5 gives 300, so between 75 and 120 pixels above. A null image never hits.
	 */
	public boolean isTouchInside(Bitmap image,float centerX,float centerY,float px,float py){
		if(image!=null){
			float threshold=0.5f;
			float width=image.getWidth()*GameHelper.uniformScale;
			float height=image.getHeight()*GameHelper.uniformScale;
			// Only a horizontal band above the image centre counts as a hit
			return (Math.abs(GameHelper.uniformScale*centerX-px)<=width*threshold 
					&& GameHelper.uniformScale*centerY-py>height*0.25f 
					&& GameHelper.uniformScale*centerY-py<height*0.4f);
		}
		
		return false;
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
	 * Sets colour before alpha, since setColor also replaces alpha; centres by measured width and
	 * raises the baseline half a line height unless alignLeft, then draws once and resets alpha to
	 * 255.
	 */
	private void drawText(Canvas canvas,Paint paint,String text,float scale,int alpha,float centerX,float centerY,float offsetX,float offsetY,int color,float fontSize,boolean alignLeft){
		int saveCount=canvas.save();
		paint.setColor(color);
		paint.setTextSize(fontSize);
		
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
	 * Eight strokeColor copies offset by strokeWidth along both axes and diagonals, then the fill
	 * in color on top; for the best level this gives a 3-pixel outline.
	 */
	private void drawOutlinedText(Canvas canvas,Paint paint,String text,float scale,int alpha,float centerX,float centerY,float offsetX,float offsetY,int color,float fontSize,boolean alignLeft,float strokeWidth,int strokeColor){
		int saveCount=canvas.save();
		paint.setTextSize(fontSize);
		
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
		paint.setColor(strokeColor);
		
		canvas.drawText(text,0,-strokeWidth,paint);
		canvas.drawText(text,0,strokeWidth,paint);
		canvas.drawText(text,-strokeWidth,0,paint);
		canvas.drawText(text,strokeWidth,0,paint);

		canvas.drawText(text,strokeWidth,strokeWidth,paint);
		canvas.drawText(text,strokeWidth,-strokeWidth,paint);
		canvas.drawText(text,-strokeWidth,strokeWidth,paint);
		canvas.drawText(text,-strokeWidth,-strokeWidth,paint);

		paint.setColor(color);
		canvas.drawText(text,0,0,paint);

		paint.setAlpha(255);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * Line height from a fresh default Paint: ceil(descent - ascent), ascent being negative, so
	 * 7.4 - (-28.2) = 35.6 gives 36.
	 */
	public float measureTextHeight(float fontSize){
		Paint paint=new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm=paint.getFontMetrics();
		return (float)Math.ceil(fm.descent-fm.ascent);
	}
}
