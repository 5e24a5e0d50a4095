/*
 * Draws a gift door as one of four icons, picked each frame from two stored flags and the touch
 * state, and turns a tap on the door into a message on the given Handler. The constructor reads
 * both flags from private SharedPreferences, computes the door center in design units from fixed
 * fractions, and loads the bitmaps from the shared cache. draw re-reads a flag only while it is
 * still false, so once a flag is true the view keeps it. draw and onTouchEvent share the pressed
 * field: after the gift is taken, a press shows the pressed door until the finger lifts or slides
 * away.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;

/**
 * 礼物铁门显示类
 *
 */
public class GiftDoorView {
	
	private static final float[] doorPos = new float[]{0.77f, 0.335f};
    
	/**
	 * Indices must match the stateIndex values set in draw: 0 before sharing, 1 shared but gift
	 * not taken, 2 idle after taking, 3 pressed after taking.
	 */
	private static final String[] iconNames = new String[]{ "gift_icon_lock",
															"gift_icon_unlock",
															"door_icon", 
															"door_icon2"};	// 图标文件名
	private int stateIndex;	// 图标切换状态标识
	private Bitmap[] icons;		// 图标
	private float[] iconCenter = new float[2];	// 中心坐标
	
	private Handler eventHandler;
	private SharedPreferences prefs;
	private boolean afterShared = false;	// 标识是否分享过
	private boolean gotGift = false;		// 标识是否领取过礼物
	
	// 记录触屏的状态
    private boolean pressed;
    private float downX;
    private float downY;
    
    
    
    /**************** 接口函数 ****************/
	public GiftDoorView(Handler eventHandler) {
		this.eventHandler = eventHandler;
		// 读取配置文件
		loadPrefs();
		computeCenter();
		loadIcons();
	}
	
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		
		// A cached true value is not read again, so if a key is later set back to false in the
		// preferences, this view does not see it.
		if (!afterShared) {	// 如果没有配置成 分享过, 则重读配置
			afterShared = prefs.getBoolean("key_is_after_shared", false);
		}
		if (!gotGift) {		// 如果没有配置成 领取过, 重读配置
			gotGift = prefs.getBoolean("key_is_got_the_gift", false);
		}
		
		// The flags are checked in this order, so pressed changes the icon only once both flags
		// are true.
		if (!afterShared) {			// 如果还没分享, 显示锁住的图标
			stateIndex = 0;
		} else if (!gotGift) {		// 如果分享后还没领取, 显示解锁的图标
			stateIndex = 1;
		} else if (!pressed) {		// 如果领取后, 显示关闭的门, 待机状态
			stateIndex = 2;
		}else {						// 按下状态
			stateIndex = 3;
		}
		// 画门
		drawImage(canvas, paint, icons[stateIndex], 1f, 1f, 255, iconCenter[0], iconCenter[1], 0, 0, false, 0);
	}
	
	
	// 触屏响应事件
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = false;
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		// Every event is first hit-tested against the door box, which is sized from icons[0] in
		// every state. Events outside the box return false and leave pressed as it was, so lifting
		// the finger outside the box sends nothing.
		if (isHit(icons[0], iconCenter[0], iconCenter[1], x, y)) {  
			
			switch (action) {
	
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// 检测是否点到门
				pressed = isHit(icons[0], iconCenter[0], iconCenter[1], x, y);
				if (pressed) {
					result = true;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				if (pressed) {
					float scale = GameHelper.uniformScale;
					// 超出许可范围的滑动不触发动作
					float maxDx = 15 * scale;
					// The slop is 15 design units scaled to the screen. With uniformScale 1.5 the
					// limit is 22.5 px, so a 30 px sideways move clears pressed and the later
					// ACTION_UP sends nothing.
					if (Math.abs(x - downX) > maxDx || Math.abs(y - downY) > maxDx) {
						// 清除状态
						pressed = false;
					}
					result = true;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if (pressed) {
					// Clearing pressed first means the next draw shows the idle door. gotGift, as
					// last read by draw, picks the result: sound 110 and message 40025 before the
					// gift is taken, or sound 106 and message 40026 after. Sound plays only when
					// StatusFlags has it enabled.
					pressed = false;
					// 发消息处理
					if(gotGift == false) {
						if(StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()){
				    		SoundPlayer.getInstance(GameHelper.getContext()).playSound(110, 0);
				    	}
						eventHandler.sendEmptyMessage(40025);
					} else {
						if(StatusFlags.getInstance(GameHelper.getContext()).isSoundEnabled()){
				    		SoundPlayer.getInstance(GameHelper.getContext()).playSound(106, 0);
				    	}
						eventHandler.sendEmptyMessage(40026);
					}
					
				} else {
					pressed = false;
				}
				break;

			// A cancel on the door clears the press without triggering any action.
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
				
			default:
				result = false;
				break;
			}
		}

		return result;
	}
	
	// 加载图片
	private void loadIcons() {
		// Fills icons in the same order as iconNames, so icons[i] is the bitmap named
		// iconNames[i].
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null) {
			icons = new Bitmap[iconNames.length];
			icons[0] = cache.getBitmap(iconNames[0]);
			icons[1] = cache.getBitmap(iconNames[1]);
			icons[2] = cache.getBitmap(iconNames[2]);
			icons[3] = cache.getBitmap(iconNames[3]);
		}
	}
	
	// 计算图标的中心点
	private void computeCenter() {
		// The center is in design units, e.g. a 480x800 design gives (369.6, 268). isHit later
		// multiplies it by uniformScale to compare it with screen touches.
		iconCenter[0] = GameHelper.designWidth * doorPos[0];
		iconCenter[1] = GameHelper.designHeight * doorPos[1];
	}
	
	/************* 标识相关方法 *************/
	// 加载配置文件
	private void loadPrefs() {
		// Keeps the SharedPreferences handle so draw can re-read the same two keys each frame;
		// both keys default to false when absent.
		prefs = GameHelper.getContext().getSharedPreferences("egg_tool_prefrence_name", Context.MODE_PRIVATE);
		afterShared = prefs.getBoolean("key_is_after_shared", false);
		gotGift = prefs.getBoolean("key_is_got_the_gift", false);
	}
	
	
	
	/**
	 * 判断点的位置是否在图标内
	 */
	public boolean isHit(Bitmap bitmap, float centerx, float centery, float x, float y) {
		if (bitmap != null) {
			float scale = GameHelper.uniformScale;
			// Scales the design-space center to screen space, then checks that the touch lies
			// within half the scaled bitmap size on each axis. For example, center (100, 200) at
			// scale 2 with a 60x40 bitmap gives center (200, 400) and half sizes 60 and 40, so
			// (250, 420) hits and (270, 400) misses.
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
			// The save/restore pair undoes the translate, scale and rotate below. The translate
			// puts the top-left corner at center minus integer half sizes, so a 75 px wide bitmap
			// is shifted by 37, and the later scale grows the image from that corner.
			int saveCount = canvas.save();
			// 先以中心点确定图片的绘制位置
			canvas.translate(centerX - bitmap.getWidth()/2 + offsetX, centerY - bitmap.getHeight()/2 + offsetY);
			// 根据缩放比例进行放缩
			canvas.scale(scaleX, scaleY);
			// 需要的话进行旋转
			if (rotate) {
				// The pivot is the bitmap center in its own unscaled coordinates.
				canvas.rotate(rotateation, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
			}
			// alpha值超限管理
			if (alpha < 0) {
				// Clamped to 0..255, so 300 draws fully opaque and -5 fully transparent.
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
