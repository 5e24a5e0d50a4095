/*
 * Draws the gift-receive icon at a fixed spot, plus a dock badge beside it when GiftFacade reports
 * a new gift or the stored new flag reads "true". A tap on the icon plays a sound and sends
 * message 60005 to the Handler. Both centers are fixed fractions of the design size, computed
 * once, and the bitmaps come from the shared cache. Only touches inside the icon box are handled,
 * and a move beyond the slop drops the press.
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
import com.sytadex.go.dynamicscreen.egg.gift.GiftFacade;
import com.sytadex.go.dynamicscreen.egg.network.GiftCache;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;

/**
 * 礼物待处理图标显示类
 *
 */
public class GiftReceiveView {
	
	/**
	 * Icon and badge centers as fractions of the design width and height; the badge sits slightly
	 * right of and above the icon.
	 */
	private static final float[] giftIconPos = new float[]{0.77f, 0.585f};
	private static final float[] dockPos = new float[]{0.81f, 0.565f};
    
	// 图标
	private Bitmap giftIcon;
	private Bitmap dockIcon;
	// 中心坐标
	private float[] giftIconCenter = new float[2];
	private float[] dockCenter = new float[2];
	
	private Handler eventHandler;
	
	// 记录触屏的状态
    private boolean pressed;
    private float downX;
    private float downY;
    
    /**************** 接口函数 ****************/
	public GiftReceiveView(Handler eventHandler) {
		this.eventHandler = eventHandler;
		computeCenters();
		loadBitmaps();
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		
		// 画礼物图标
		drawImage(canvas, paint, giftIcon, 1f, 1f, 255, giftIconCenter[0], giftIconCenter[1], 0, 0, false, 0);
		// 根据是否有新礼物来画dock
		if (GiftFacade.getInstanse().containNewGift()) {
			drawImage(canvas, paint, dockIcon, 1f, 1f, 255, dockCenter[0], dockCenter[1], 0, 0, false, 0);
		}
		// 根据新礼物标记来画dock
		String newFlag = GiftCache.readNewFlag(DynamicScreenApplication.getAppContext());
		// Both checks draw the same badge at the same center, so it shows when either source
		// reports a new gift; when both do, it is drawn twice in place.
		if (newFlag.equals("true")) {
			drawImage(canvas, paint, dockIcon, 1f, 1f, 255, dockCenter[0], dockCenter[1], 0, 0, false, 0);
		}
		
	}
	
	// 触屏响应事件
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		// Events outside the icon box return false and change no state.
		if (isHit(giftIcon, giftIconCenter[0], giftIconCenter[1], x, y)) {  
			
			switch (action) {
	
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// 检测是否点到
				pressed = isHit(giftIcon, giftIconCenter[0], giftIconCenter[1], x, y);
				if (pressed) {
					result = true;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				if (pressed) {
					float scale = GameHelper.uniformScale;
					// 超出许可范围的滑动不触发动作
					float maxDx = 15 * scale;
					// With uniformScale 2 the slop is 30 px, so a 31 px move on either axis clears
					// pressed and the release sends nothing.
					if (Math.abs(x - downX) > maxDx || Math.abs(y - downY) > maxDx) {
						// 清除状态
						pressed = false;
					}
					result = true;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				// Sound 110 plays only when StatusFlags has sound on. The message carries only the
				// id 60005 and no data.
				if (pressed) {
					// 发送点击消息
					if(StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()){
				    	SoundPlayer.getInstance(GameHelper.getContext()).playSound(110, 0);
				    }
					eventHandler.sendEmptyMessage(60005);
					
				} else {
					pressed = false;
				}
				break;

			// A cancel while pressed is handled like a release: it also plays the sound and sends
			// 60005.
			case MotionEvent.ACTION_CANCEL:
				if (pressed) {
					// 发送点击消息
					if(StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()){
				    	SoundPlayer.getInstance(GameHelper.getContext()).playSound(110, 0);
				    }
					eventHandler.sendEmptyMessage(60005);
					
				} else {
					pressed = false;
				}
				break;
				
			default:
				result = false;
				break;
			}
		}

		return result;
	}
	
	// 计算图标的中心点
	private void computeCenters() {
		// For example, an 800 px high design puts the icon at y = 468 and the badge at y = 452.
		giftIconCenter[0] = GameHelper.designWidth * giftIconPos[0];
		giftIconCenter[1] = GameHelper.designHeight * giftIconPos[1];
		dockCenter[0] = GameHelper.designWidth * dockPos[0];
		dockCenter[1] = GameHelper.designHeight * dockPos[1];
	}
	
	// 加载图片
	private void loadBitmaps() {
		// If there is no cache instance, both bitmaps stay null; drawImage then skips them and
		// isHit returns false for them.
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null) {
			giftIcon = cache.getBitmap("fb_gift_receive_icon");
			dockIcon = cache.getBitmap("dock_new");
		}
	}
	
	
	
	/**
	 * 判断点的位置是否在图标内
	 */
	public boolean isHit(Bitmap bitmap, float centerx, float centery, float x, float y) {
		// Compares the raw touch with the design center times uniformScale. For example, center x
		// 370 at scale 1.5 with an 80 px wide icon gives screen x 555 and a half width of 60, so
		// touches from x 495 to 615 pass the x test.
		if (bitmap != null) {
			float scale = GameHelper.uniformScale;
			float newLeft = centerx * scale;
			float newTop = centery * scale;
			// 用屏幕的点的中心位置到图标的中心点距离的缩放系数计算点是否在图片上.
			float scaleX = newLeft - x;
			float scaleY = newTop - y;
			if ((Math.abs(scaleX) <= (bitmap.getWidth() * scale) * 0.5f)
	        		&& (Math.abs(scaleY) <= (bitmap.getHeight() * scale) * 0.5f)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 在中心坐标处以某种缩放比例和旋转等方式画图片.
	 * 支持alpha设置.
	 */
	private void drawImage(Canvas canvas, Paint paint, Bitmap bitmap, float scaleX, float scaleY, int alpha, float centerX, float centerY, float offsetX, float offsetY, boolean rotate, int rotateation) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// Save/restore wraps the translate, scale and rotate. The translate centers the bitmap
			// using integer halves of its size, and the scale then grows it from the top-left
			// corner.
			int saveCount = canvas.save();
			// 先以中心点确定图片的绘制位置
			canvas.translate(centerX - bitmap.getWidth()/2 + offsetX, centerY - bitmap.getHeight()/2 + offsetY);
			// 根据缩放比例进行放缩
			canvas.scale(scaleX, scaleY);
			// 需要的话进行旋转
			if (rotate) {
				canvas.rotate(rotateation, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
			}
			// alpha值超限管理
			if (alpha < 0) {
				// Clamped to 0..255, e.g. 400 becomes 255.
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			// 画图片
			canvas.drawBitmap(bitmap, 0, 0, paint);
			paint.setAlpha(255);	// 画完后恢复paint的Alpha值,避免对其他绘图操作带来影响
			canvas.restoreToCount(saveCount);
		}
	}
}
