/*
 * Draws a level-lock dialog with a background, a message wrapped into a centred paragraph, and a
 * labelled button, and turns touches into handler messages. The constructor fetches bitmaps,
 * computes design-space centres from ratio pairs and loads localized strings; draw and handleTouch
 * stay inactive until setVisible(true). Releasing a press on the button hides the dialog and sends
 * 40048 or 40023, depending on the count from PetNewFoodandCleanStatusBean. A down outside the
 * background sends 40046.
 */
package com.sytadex.go.dynamicscreen.egg;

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

public class MergeLessThan16Dialog
{

	/* Position and size constants */
   private final static float[] bgRatio = {0.50f, 0.45f } ;
   /**
    * Both the message and the button label use this colour.
    */
   private final static int textColor = Color.parseColor("#2b5285");
   private final static String[] buttonImageNames = {"epm_dialog_button_share_up", "epm_dialog_button_share_down"};
   private final static float[] buttonRatio = {0.50f, 0.60f} ;
   private final static int buttonTextColor = Color.parseColor("#2b5285");
   /**
    * Created on the first drawWrappedText call and reused afterwards; it copies the typeface the
    * shared paint had at that moment.
    */
   private TextPaint textPaint;
   
   /* Bitmaps and origins */
   private Bitmap bgBitmap ;
   private Bitmap[] buttonBitmaps ;
   private float[] bgOrigin = new float[2] ;
   /**
    * The fallback text is overwritten by loadTexts during construction.
    */
   private String messageText = "This page will be unlocked when Pululu reaches level 16. Magic pills can help Pululu reach level 16 instantly." ;
   private float[] buttonOrigin = new float[2] ;
   private String buttonText = "Go for magic pills" ;
   
   /* States */
   private boolean visible ;
   
   /* Interactions */
   private boolean buttonTouched ;
   private boolean buttonPressed ;
   private float touchDownX, touchDownY ;

   /* Message handler */
   private Handler handler ;
   
   /**
    * The steps match MergeFailedDialog: GameHelper must already provide a context and design sizes
    * before construction.
    */
   public MergeLessThan16Dialog(Handler handler)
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
	   messageText = GameHelper.getContext().getResources().getString(R.string.merge_less_16_dialog_content) ;
	   buttonText = GameHelper.getContext().getResources().getString(R.string.merge_less_16_dialog_button_content) ;
   }
   
   public void setVisible(boolean visible)
   {
      this.visible = visible ;
   }
   
   private void loadBitmaps() 
   {
      RawBitmapCache rawBitmapCache = RawBitmapCache.getInstance(GameHelper.getContext());
      if (rawBitmapCache != null) {
    	  bgBitmap = rawBitmapCache.getBitmap("dialog_bg_merge_less_16");
    	  buttonBitmaps = new Bitmap[2];
    	  for (int i = 0; i < 2; i++) {
    		  buttonBitmaps[i] = rawBitmapCache.getBitmap(buttonImageNames[i]) ;
    	  }
      }
   }
   
   private void computeOrigins()
   {
      bgOrigin[0] = GameHelper.designWidth * bgRatio[0] ;
      bgOrigin[1] = GameHelper.designHeight * bgRatio[1] ;
      buttonOrigin[0] = GameHelper.designWidth * buttonRatio[0] ;
      buttonOrigin[1] = GameHelper.designHeight * buttonRatio[1] ;
   }

   /**
    * The wrapped message's top-left corner sits 240 units left of and 110 units above the
    * background centre, and its wrap width is the background width minus 30, so a 540-wide
    * background gives 510.
    */
   public void draw(Camera camera,
         Matrix matrix, Canvas canvas, Paint paint)
   {
      if (!visible)
      {
         return ;
      }
      int unlockLv = 16;
      PetStateStore store = PetStateStore.getInstance(GameHelper.getContext());
      if (store.getBestLevel() < unlockLv) {
      }
      // Draw dialog
      drawBitmap(canvas, paint, bgBitmap, 1f, 255, bgOrigin[0], bgOrigin[1], 0, 0, false, 0) ;
      // Draw description
      drawWrappedText(canvas, paint, messageText, 1f, 255, 
    		  bgOrigin[0] - 240 , bgOrigin[1] - 110, 0, 0, textColor, 32,
    		  bgBitmap.getWidth() - 30);
      // Draw button
      int idx = buttonPressed ? 1 : 0;
      drawBitmap(canvas, paint, buttonBitmaps[idx], 1f, 255, buttonOrigin[0], buttonOrigin[1], 0, 0, false, 0) ;
      // The label is pushed down by a quarter of the button height. With designHeight 1280 and a
      // 100-unit-tall button, cy becomes 768 + 25 = 793, and drawText then lifts the baseline by
      // half the font height.
      drawText(canvas, paint, buttonText, 1f, 255, buttonOrigin[0], 
    		  buttonOrigin[1] + buttonBitmaps[0].getHeight() / 4, 0, 0, buttonTextColor, 32, false) ;
   }

   /**
    * Follows the same gesture rules as MergeFailedDialog, except that the outside-tap message is
    * sent only on ACTION_DOWN and only ACTION_UP, not ACTION_CANCEL, triggers the button.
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
      if (action == MotionEvent.ACTION_DOWN && !hitTest(bgBitmap, bgOrigin[0], bgOrigin[1], x, y)) {
    	  // This is sent once per gesture, on a touch down outside the background.
    	  handler.sendEmptyMessage(40046) ;
      }
      switch (action)
      {
         case MotionEvent.ACTION_DOWN:
            touchDownX = x ;
            touchDownY = y ;
            buttonPressed = hitTest(buttonBitmaps[0], buttonOrigin[0], buttonOrigin[1], x, y) ;
            if (buttonPressed) {
            	buttonTouched = true ;
            	handled = true ;
            }
            break ;

         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            if (buttonTouched) {
            	if (buttonPressed && action == MotionEvent.ACTION_UP) {
	               visible = false ;
	               // A positive treat count sends 40048; zero or less sends 40023.
	               if(PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getTreatLv16Count()>0){
	            	   handler.sendEmptyMessage(40048);
	               }else{
	            	   handler.sendEmptyMessage(40023);
	               }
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
            	// The tolerance is 15 × uniformScale pixels on either axis; going past it cancels
            	// the press, and the later up then returns false.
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
    * Tests a box centred on the scaled centre point, with edges counted as hits and a null bitmap
    * counted as a miss.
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
    * Centres the bitmap on (cx, cy); scaling grows from the top-left corner after the translate,
    * and the canvas state is restored at the end.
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
      paint.setAlpha(255) ;
      canvas.restoreToCount(id) ;
   }
   
   /**
    * Centres the text horizontally by its measured width and places the baseline half a font
    * height above cy; text size and colour stay set on the shared paint.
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
      // setColor writes all four ARGB channels, so the alpha applied above gives way to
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
	   // The height comes from a default-typeface Paint, computed as ceil(descent − ascent), where
	   // ascent is negative.
	   Paint textPaint = new Paint();
	   textPaint.setTextSize(s);
	   Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
	   return (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
   }
   
   /**
    * (cx, cy) is the layout's top-left corner, not its centre. Each line is centred within
    * walWidth, with line spacing 1.4 times the font height and no extra spacing. A null or empty
    * string returns before the canvas is saved.
    */
   private void drawWrappedText(Canvas canvas, Paint paint, String text, float scale, int alpha, float cx,
           float cy, float offsetX, float offsetY, int textColor, float textSize, int walWidth) {
       if (text == null || text.length() == 0) {
           return;
       }
       int id = canvas.save();        
       if(textPaint==null)
       {
           textPaint=new TextPaint() ;
           textPaint.setFilterBitmap(true);
           textPaint.setTypeface(paint.getTypeface());
           textPaint.setAntiAlias(true) ;
           textPaint.setStrokeWidth(2) ;
           textPaint.setStyle(Paint.Style.FILL) ;
       }
       // Size is set on every call because the TextPaint persists between calls.
       textPaint.setTextSize(textSize);
       canvas.translate(cx + offsetX, cy + offsetY);
       canvas.scale(scale, scale);
       if (alpha < 0) {
          textPaint.setAlpha(0) ;
       } else if (alpha > 255) {
          textPaint.setAlpha(255) ;
       } else {
          textPaint.setAlpha(alpha) ;
       }
       // setColor sets the full ARGB value, overriding the alpha set just above.
       textPaint.setColor(textColor);
       // A new layout is built on every draw, so changing messageText or walWidth takes effect on
       // the next frame.
       StaticLayout sl = new StaticLayout(text,textPaint,walWidth, Layout.Alignment.ALIGN_CENTER,1.4f,0,false) ;
       sl.draw(canvas);
       textPaint.setAlpha(255) ;
       canvas.restoreToCount(id) ;
    
   }
}
