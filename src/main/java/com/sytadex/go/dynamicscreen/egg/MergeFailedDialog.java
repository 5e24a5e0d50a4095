/*
 * Draws a modal "merge failed" dialog and turns touches on it into handler messages. The
 * constructor fetches bitmaps from the shared RawBitmapCache, turns fixed ratio pairs into
 * design-space centre points, and loads localized strings. After that, draw and handleTouch do
 * nothing until setVisible(true) is called. draw reads buttonPressed, which handleTouch keeps up
 * to date across a down/move/up gesture, to pick the normal or pressed close-button image. hitTest
 * multiplies design-space centres and bitmap sizes by GameHelper.uniformScale before comparing
 * them with raw touch coordinates, whereas draw passes design-space values to the canvas
 * unchanged.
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

public class MergeFailedDialog
{

	/* Position and size constants */
   private final static float[] dialogRatio = {0.50f, 0.475f } ;
   private final static float[] iconRatio = {0.23f, 0.405f } ;
   private final static float[] titleRatio = {0.51f, 0.435f } ;
   private final static int titleColor = Color.parseColor("#ff597e");
   private final static int titleStrokeColor = Color.parseColor("#0c44a1");
   private final static float[] messageRatio = {0.50f, 0.495f } ;
   private final static float[] hintRatio = {0.50f, 0.550f } ;
   /**
    * Index 0 is the normal image and index 1 the pressed one; draw picks between them with
    * buttonPressed, while hitTest always measures index 0.
    */
   private final static String[] buttonImageNames = {"epm_dialog_button_close", "epm_dialog_button_close_press"};
   private final static float[] buttonRatio = {0.825f, 0.370f} ;
   private final static int overlayColor = Color.parseColor("#77000000") ;
   
   /* Bitmaps and origins */
   private Bitmap dialogBitmap ;
   private Bitmap iconBitmap ;
   private Bitmap[] buttonBitmaps ;
   private float[] dialogOrigin = new float[2] ;
   private float[] iconOrigin = new float[2] ;
   /**
    * These fallback strings are overwritten by loadTexts during construction.
    */
   private String titleText = "Evolution Failed!" ;
   private float[] titleOrigin = new float[2] ;
   private String messageText = "Connection failed." ;
   private float[] messageOrigin = new float[2] ;
   private String hintText = "Please try again later." ;
   private float[] hintOrigin = new float[2] ;
   private float[] buttonOrigin = new float[2] ;
   
   /* States */
   private boolean visible ;
   
   /* Interactions */
   private boolean buttonTouched ;
   /**
    * buttonTouched means the gesture began on the button and has stayed within the move tolerance;
    * buttonPressed selects the pressed image and decides whether release sends the close message.
    */
   private boolean buttonPressed ;
   /**
    * The down position is the reference point for the move tolerance checked on ACTION_MOVE.
    */
   private float touchDownX, touchDownY ;

   /* Message handler */
   private Handler handler ;
   
   /**
    * GameHelper.getContext() and the design sizes must already be set up, because loadBitmaps,
    * computeOrigins and loadTexts all read them while the object is being built.
    */
   public MergeFailedDialog(Handler handler)
   {
      this.handler = handler ;
      resetState() ;
      loadBitmaps() ;
      computeOrigins() ;
      loadTexts() ;
   }
   
   private void resetState()
   {
      visible = false ;
   }
   
   private void loadTexts()
   {
	   titleText = GameHelper.getContext().getString(R.string.merge_failed_dialog_content_1) ;
	   messageText = GameHelper.getContext().getString(R.string.merge_failed_dialog_content_2) ;
	   hintText = GameHelper.getContext().getString(R.string.merge_failed_dialog_content_3) ;
   }
   
   public void setVisible(boolean visible)
   {
      this.visible = visible ;
   }
   
   private void loadBitmaps() 
   {
      // When getInstance returns null, nothing is assigned, so dialogBitmap and iconBitmap stay
      // null; drawBitmap skips a null bitmap and hitTest reports it as a miss.
      RawBitmapCache rawBitmapCache = RawBitmapCache.getInstance(GameHelper.getContext());
      if (rawBitmapCache != null) {
    	  dialogBitmap = rawBitmapCache.getBitmap("dialog_merge_failed");
    	  iconBitmap = rawBitmapCache.getBitmap("epm_merge_failed_icon");
    	  buttonBitmaps = new Bitmap[2];
    	  for (int i = 0; i < 2; i++) {
    		  buttonBitmaps[i] = rawBitmapCache.getBitmap(buttonImageNames[i]) ;
    	  }
      }
   }
   
   private void computeOrigins()
   {
      dialogOrigin[0] = GameHelper.designWidth * dialogRatio[0] ;
      dialogOrigin[1] = GameHelper.designHeight * dialogRatio[1] ;
      iconOrigin[0] = GameHelper.designWidth * iconRatio[0] ;
      iconOrigin[1] = GameHelper.designHeight * iconRatio[1] ;
      titleOrigin[0] = GameHelper.designWidth * titleRatio[0] ;
      titleOrigin[1] = GameHelper.designHeight * titleRatio[1] ;
      messageOrigin[0] = GameHelper.designWidth * messageRatio[0] ;
      messageOrigin[1] = GameHelper.designHeight * messageRatio[1] ;
      hintOrigin[0] = GameHelper.designWidth * hintRatio[0] ;
      hintOrigin[1] = GameHelper.designHeight * hintRatio[1] ;
      buttonOrigin[0] = GameHelper.designWidth * buttonRatio[0] ;
      buttonOrigin[1] = GameHelper.designHeight * buttonRatio[1] ;
   }

   /**
    * Layers are drawn back to front, so each call paints over the one before it; the title uses a
    * 2-unit outline at size 42 and both text lines use size 36.
    */
   public void draw(Camera camera,
         Matrix matrix, Canvas canvas, Paint paint)
   {
      if (!visible)
      {
         return ;
      }
      // Draw dialog
      drawBitmap(canvas, paint, dialogBitmap, 1f, 255, dialogOrigin[0], dialogOrigin[1], 0, 0, false, 0) ;
      // Draw Icon
      drawBitmap(canvas, paint, iconBitmap, 1f, 255, iconOrigin[0], iconOrigin[1], 0, 0, false, 0) ;      
      // Draw Title
      drawOutlinedText(canvas, paint, titleText, 1f, 255, titleOrigin[0], titleOrigin[1], 0, 0, titleColor, 42, false, 2, titleStrokeColor);
      // Draw message
      drawText(canvas, paint, messageText, 1f, 255, messageOrigin[0], messageOrigin[1], 0, 0, Color.WHITE, 36, false) ;
      // Draw hint
      drawText(canvas, paint, hintText, 1f, 255, hintOrigin[0], hintOrigin[1], 0, 0, Color.WHITE, 36, false) ;
      // Draw button
      int idx = buttonPressed ? 1 : 0;
      drawBitmap(canvas, paint, buttonBitmaps[idx], 1f, 255, buttonOrigin[0], buttonOrigin[1], 0, 0, false, 0) ;
   }

   /**
    * Returns true only while the gesture belongs to the close button. A down on the button sets
    * both flags, a move past the tolerance clears them, and an up or cancel with both still set
    * hides the dialog and sends 40046.
    */
   public boolean handleTouch(MotionEvent event)
   {
      boolean handled = false ;
      if (!visible)
      {
         return handled ;
      }
      
      int action = event.getAction() ;
      float x = event.getX() ;
      float y = event.getY() ;
      
      // A touch outside the dialog closes it
      if (!hitTest(dialogBitmap, dialogOrigin[0], dialogOrigin[1], x, y)) {
    	  // This check runs before the switch for every action type, so each event of a gesture
    	  // landing outside the background sends 40046.
    	  handler.sendEmptyMessage(40046) ;
      }
      switch (action)
      {
         case MotionEvent.ACTION_DOWN:
            touchDownX = x ;
            touchDownY = y ;
            // Only the unpressed image's bounds decide whether the press starts on the button.
            buttonPressed = hitTest(buttonBitmaps[0], buttonOrigin[0], buttonOrigin[1], x, y) ;
            if (buttonPressed) {
            	buttonTouched = true ;
            	handled = true ;
            }
            break ;

         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            if (buttonTouched) {
            	if (buttonPressed) {
	               // Clearing visible first makes every later event return false at the top of
	               // this method.
	               visible = false ;
	               handler.sendEmptyMessage(40046) ;
	            }
            	handled = true ;
            } else {
            	handled = false ;
            }
            buttonTouched = false ;
            buttonPressed = false ;
            break ;

         case MotionEvent.ACTION_MOVE:
            if (buttonTouched) {
            	handled = true ;
            	// With uniformScale 1.5 the tolerance is 22.5 pixels on either axis; moving
            	// farther cancels the press, so the following up returns false without closing.
            	if (Math.abs(x - touchDownX) > GameHelper.uniformScale * 15 || 
            			Math.abs(y - touchDownY) > GameHelper.uniformScale * 15) {
            		buttonTouched = false ;
                	buttonPressed = false ;
            	}
            } else{
            	return handled;
            }
            break ;
      }
      return handled ;
   }
   
   /**
    * Tests an axis-aligned box centred on (x, y) with half the bitmap's size on each side, and the
    * edges count as hits. For example, centre x 360, width 200 and uniformScale 1.5 accept touchX
    * from 390 to 690.
    */
   public boolean hitTest(Bitmap bitmap, float x, float y, float touchX, float touchY)
   {
      if (bitmap != null) {
    	  if (Math.abs(x * GameHelper.uniformScale - touchX) > bitmap.getWidth() * GameHelper.uniformScale * 0.5f) {
         return false ;
    	  }
    	  if (Math.abs(y * GameHelper.uniformScale - touchY) > bitmap.getHeight() * GameHelper.uniformScale * 0.5f) {
    		  return false;
    	  }
      } else {
    	  return false;
      }
      return true ;
   }

   /**
    * Centres the bitmap on (cx, cy) plus the offset. Integer halving rounds down for odd sizes.
    * Scaling happens after the translate, so it grows from the bitmap's top-left corner, and
    * rotation pivots on its centre. save/restoreToCount undoes all of these transforms.
    */
   private void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float cx,
         float cy, float offsetX, float offsetY, boolean rotate, int angle)
   {
      if (bitmap == null || bitmap.isRecycled())
      {
         return ;
      }
      
      int id = canvas.save() ;
      canvas.translate(cx - (bitmap.getWidth() / 2) + offsetX, cy - (bitmap.getHeight() / 2) + offsetY);
      canvas.scale(scale, scale);
      if (rotate)
      {
          canvas.rotate(angle, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
      }
      if (alpha < 0)
      {
         paint.setAlpha(0) ;
      }
      else if (alpha > 255)
      {
         paint.setAlpha(255) ;
      }
      else
      {
         paint.setAlpha(alpha) ;
      }
      canvas.drawBitmap(bitmap, 0, 0, paint);
      // Alpha is reset so the shared paint is not left translucent for the next caller.
      paint.setAlpha(255) ;
      canvas.restoreToCount(id) ;
   }
   
   /**
    * When not left-aligned, the text is centred horizontally by its measured width, and the
    * baseline lands at cy minus half of measureTextHeight. Text size and colour stay set on the
    * shared paint afterwards.
    */
   private void drawText(Canvas canvas, Paint paint, String text, float scale, int alpha, float cx,
         float cy, float offsetX, float offsetY, int textColor, float textSize, boolean leftAlign)
   {
      int id = canvas.save() ;
      paint.setTextSize(textSize) ;
      if (leftAlign) {
    	  canvas.translate(cx + offsetX, cy + offsetY);
      } else {
    	  canvas.translate(cx - paint.measureText(text) / 2 + offsetX, 
    			  cy - measureTextHeight(textSize) / 2 + offsetY);
      }
      canvas.scale(scale, scale);
      if (alpha < 0)
      {
         paint.setAlpha(0) ;
      }
      else if (alpha > 255)
      {
         paint.setAlpha(255) ;
      }
      else
      {
         paint.setAlpha(alpha) ;
      }
      // setColor writes all four ARGB channels, so it replaces the alpha applied above with
      // textColor's own alpha.
      paint.setColor(textColor);
      canvas.drawText(text, 0, 0, paint);
      paint.setAlpha(255) ;
      canvas.restoreToCount(id) ;
   }
   
   /**
    * According to the font size measurement text height high
    * @param s The font size
    * @return Return high text
    */
   public float measureTextHeight(float s) {
	   // A fresh Paint with the default typeface is used, so the result does not depend on the
	   // caller's paint. Because ascent is negative, ascent -30.5 and descent 8.1 give ceil(38.6)
	   // = 39.
	   Paint textPaint = new Paint();
	   textPaint.setTextSize(s);
	   Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
	   return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
   }
   
   /**
    * Draws the text in strokeColor at the eight points of a square of radius s around the origin,
    * then in fillColor at the origin on top, which leaves an outline s units thick. Placement
    * follows the same rules as drawText.
    */
   private void drawOutlinedText(Canvas canvas, Paint paint, String text, float scale, int alpha, float cx,
		   float cy, float offsetX, float offsetY, int fillColor, float textSize, 
		   boolean leftAlign, float s, int strokeColor)
   {
	   int id = canvas.save() ;
       paint.setTextSize(textSize) ;
       if(leftAlign)
       {
           canvas.translate(cx + offsetX, cy + offsetY);
       }
       else
       {
          canvas.translate(cx - paint.measureText(text) / 2 + offsetX,    
        		  cy - measureTextHeight(textSize) / 2 + offsetY);
       }
       
       canvas.scale(scale, scale);
       if (alpha < 0){
          paint.setAlpha(0) ;
       }else if (alpha > 255){
          paint.setAlpha(255) ;
       }else{
          paint.setAlpha(alpha) ;
       }
       paint.setColor(strokeColor);
       canvas.drawText(text, 0, -s, paint);
       canvas.drawText(text, 0, s, paint);
       canvas.drawText(text, -s, 0, paint);
       canvas.drawText(text, s, 0, paint);
       canvas.drawText(text, s, s, paint);
       canvas.drawText(text, s, -s, paint);
       canvas.drawText(text, -s, s, paint);
       canvas.drawText(text, -s, -s, paint);
       paint.setColor(fillColor);
       canvas.drawText(text, 0, 0, paint);
       paint.setAlpha(255) ;
       canvas.restoreToCount(id) ;
   }
}
