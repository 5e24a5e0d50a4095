/*
 * Draws the pet's photo frame: a background image, an animated pet picture below its centre and
 * the pet's outlined name above it. The constructor places the frame from fixed fractions of the
 * design size, picks a bitmap set from the best level and pet type in PetStateStore, and reads the
 * name once. Each draw advances the animation one tick before drawing the pet, so the animation
 * speed follows the draw rate.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import com.sytadex.go.dynamicscreen.egg.expandpet.BitmapCache;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ExpandPetPathSuffixes;

import java.util.Random;

public class PetPhotoFrame {
	/**
	 * Fractions of designWidth and designHeight; with a design width of 720, x becomes 0.33*720 =
	 * 237.6.
	 */
	private static final float[] framePosition={
		0.33f,0.426f
	};
	
	/**
	 * Key sets by best level: below 6 this one, 6 to 15 the lv6 set (also pet type 0 above that),
	 * and from 16 the four-frame sets for pet types 1 and 2.
	 */
	private static final String[] petFrameNames={
		"epm_status_photo_frame_pet_1",
		"epm_status_photo_frame_pet_2",
		"epm_status_photo_frame_pet_3"
	};
	
	private static final String[] petFrameNamesLv6 = {
		"epm_status_photo_frame_pet_lv6_1", 
		"epm_status_photo_frame_pet_lv6_2", 
		"epm_status_photo_frame_pet_lv6_3"
	};
	
	private static final String[] petFrameNamesLv12 = {
		"epm_one_status_photo_frame_pet_lv12_1", 
		"epm_one_status_photo_frame_pet_lv12_2", 
		"epm_one_status_photo_frame_pet_lv12_3",
		"epm_one_status_photo_frame_pet_lv12_4"
	};
	private static final String[] petFrameNamesTwoLv12 = {
		
		"epm_two_status_photo_frame_pet_lv12_1", 
		"epm_two_status_photo_frame_pet_lv12_2", 
		"epm_two_status_photo_frame_pet_lv12_3",
		"epm_two_status_photo_frame_pet_lv12_4"
	};
	
	private static final int nameColor=Color.parseColor("#935106");
	
	/**
	 * The last entry acts as the idle pose; the normal cycle wraps to 0 before showing it.
	 */
	private Bitmap[] petFrames;
	private Bitmap frameBackground;
	
	private float[] position;
	private int frameIndex;
	private int idleTicks;
	private String petName;
	
	private boolean idling;
	private Random random;
	
	private Handler handler;
	
	public PetPhotoFrame(Handler h){
		position=new float[2];
		
		handler=h;
		random=new Random();
		init();
	}
	
	private void updatePosition(){
		position[0]=framePosition[0]*GameHelper.designWidth;
		position[1]=framePosition[1]*GameHelper.designHeight;
	}
	
	private void init(){
		updatePosition();
		loadFrames();
		
		idling=false;
		petName=PetStateStore.getInstance(GameHelper.getContext()).getPetName();
	}

	/**
	 * Outside idle, frame 0 holds until the counter passes 30 (31 ticks) and later frames last 2
	 * ticks each; reaching the last index wraps to 0, so with 3 frames the cycle is frame 0 for 31
	 * ticks, then frame 1 for 2. Each wrap starts idling when nextInt(100) is 91 to 99, 9 chances
	 * in 100.
	 */
	private void advanceAnimation(){
		idleTicks++;
		
		if(!idling){
			if(frameIndex==0){
				if(idleTicks>30){
					idleTicks=0;
					frameIndex++;
					
					if(frameIndex>=petFrames.length-1){
						frameIndex=0;
						idling=(random.nextInt(100)>90);
					}
				}
			}else{
				if(idleTicks>1){
					idleTicks=0;
					frameIndex++;
					
					if(frameIndex>=petFrames.length-1){
						frameIndex=0;
						idling=(random.nextInt(100)>90);
					}
				}
			}
		}else{
			// Idle begins with the counter at 0, so the last frame is forced for counts 1 to 39;
			// at 40 idling ends but the index stays there until two more ticks wrap it to 0.
			if(idleTicks<40){
				frameIndex=petFrames.length-1;
			}else{
				idleTicks=0;
				idling=false;
			}
		}
	}
	
	/**
	 * The background goes first so the pet and name sit on top; its height, so it must be
	 * non-null, sets the pet centre 15% of it below the frame centre and the name 13% above.
	 */
	public void draw(Camera camera,Matrix matrix,Canvas canvas,Paint paint){
		drawImage(canvas,paint,frameBackground,1.0f,1.0f,255,position[0],position[1],0.0f,0.0f,false,0);

		// Draw pet frame
		advanceAnimation();
		drawImage(canvas,paint,petFrames[frameIndex],1.0f,1.0f,255,position[0],
				position[1]+frameBackground.getHeight()*0.15f,0.0f,0.0f,false,0);

		// Draw pet name
		drawOutlinedText(canvas,paint,petName,1.0f,255,position[0],position[1]-frameBackground.getHeight()*0.13f,0.0f,0.0f,Color.WHITE,30.0f,false,3.0f,nameColor);
	}
	
	/**
	 * Nothing is assigned if RawBitmapCache.getInstance returns null. Any pet type other than 0 to
	 * 2 at best level 16 or more loads four files through BitmapCache from a folder named by the
	 * pet id.
	 */
	private void loadFrames(){
		RawBitmapCache bitmapCache=RawBitmapCache.getInstance(GameHelper.getContext());
		if(bitmapCache!=null){
			frameBackground=bitmapCache.getBitmap("epm_status_photo_frame_bg");
			int bestLevel= PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
			int currentPetId=PetStateStore.getInstance(GameHelper.getContext()).getPetType();
			
			if(bestLevel<6){
				petFrames=new Bitmap[3];
				for(int i=0;i<3;i++){
					petFrames[i]=bitmapCache.getBitmap(petFrameNames[i]);
				}
			}else if(bestLevel<16){
				petFrames=new Bitmap[3];
				for(int i=0;i<3;i++){
					petFrames[i]=bitmapCache.getBitmap(petFrameNamesLv6[i]);
				}
			}else{
				if(currentPetId==0){
					petFrames=new Bitmap[3];
					for(int i=0;i<3;i++){
						petFrames[i]=bitmapCache.getBitmap(petFrameNamesLv6[i]);
					}
				}
				else if(currentPetId==1){
					petFrames=new Bitmap[4];
					for(int i=0;i<4;i++){
						petFrames[i]=bitmapCache.getBitmap(petFrameNamesLv12[i]);
					}
				}
				else if(currentPetId==2){
					petFrames=new Bitmap[4];
					for(int i=0;i<4;i++){
						petFrames[i]=bitmapCache.getBitmap(petFrameNamesTwoLv12[i]);
					}
				}
				else{
					boolean isPetsDownLoadSuceses = true;
					String file = "/Pululu/ExpendPet/" + currentPetId +"/";
					String[] petFrameNamesDown = new String[] {
							file+ ExpandPetPathSuffixes.frameFileNames[0],
							file+ ExpandPetPathSuffixes.frameFileNames[1], 
							file+ ExpandPetPathSuffixes.frameFileNames[2],
							file+ ExpandPetPathSuffixes.frameFileNames[3]
					};
					
					BitmapCache expandBitmapCache = BitmapCache.getInstance();
					petFrames = new Bitmap[petFrameNamesDown.length];
				
					for (int i = 0; i < petFrameNamesDown.length; i++) {
						petFrames[i]=expandBitmapCache.getBitmap(petFrameNamesDown[i]);
						// The first missing file stops the loop; the fallback then overwrites all
						// four slots.
						if(petFrames[i]==null){
							isPetsDownLoadSuceses=false;
							break;
						}
					}
					// Fall back to the built-in frames when a downloaded one is missing
					if(!isPetsDownLoadSuceses){
						for(int i=0;i<4;i++){
							petFrames[i]=bitmapCache.getBitmap(petFrameNamesTwoLv12[i]);
						}
					}
				}
			}
		}
	}

	public void reset(){
		
	}
	
	/**
	 * Centres image on (centerX, centerY) plus the offsets, skipping null or recycled bitmaps;
	 * half sizes use integer division, so a width of 101 shifts by 50. Scaling applies from the
	 * top-left corner, rotation pivots on the image centre, and alpha is clamped to 0..255 then
	 * reset to 255 because the paint is shared.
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
	 * Centres by measured width with the baseline half a line height above centerY, draws eight
	 * strokeColor copies offset by strokeWidth along both axes and diagonals, then the fill on
	 * top. The caller's paint keeps this text size and fill colour afterwards.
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
	 * A fresh default Paint ignores the drawing paint's typeface; ascent is negative, so descent
	 * minus ascent is the line height, rounded up: 7.4 - (-28.2) = 35.6 gives 36.
	 */
	public float measureTextHeight(float fontSize){
		Paint paint=new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm=paint.getFontMetrics();
		return (float)Math.ceil(fm.descent-fm.ascent);
	}
}
