/*
 * Builds and draws the treat menu. On each draw it reloads the treat counts and pet level from the
 * stores, rebuilds an ordered list of up to four item names, and draws those items into four fixed
 * slots over a background with an arrow. Items are added in priority order: pill, injection, lv6
 * below level 6, lv16 below level 16, then shop when three or fewer treats qualify. onTouchEvent
 * hit-tests the slots, looks up the item in the list built by the last draw, and sends that item's
 * message id to the Handler. Pill and injection also show their count on a badge.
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

import java.util.ArrayList;

/**
 * 宠物点击左下角的“零食”按钮后,弹出来的零食菜单.
 *
 */
public class PetTreatMenuView {
	// bg, arrow, pill, injection, lv6, lv16, shop
	private static final float[] menuBgPos = new float[]{0.46f, 0.605f};
	private static final float[] menuArrowPos = new float[]{0.41f, 0.6415f};
	/**
	 * Slot positions: these four centers are where list indices 0 to 3 are drawn and hit-tested,
	 * whatever item lands there. Each slot is 0.14 of the design width from the next.
	 */
	private static final float[] pillPos = new float[]{0.24f, 0.6f};
	private static final float[] injectionPos = new float[]{0.38f, 0.6f};
	private static final float[] lv6Pos = new float[]{0.52f, 0.6f};
	private static final float[] lv16Pos = new float[]{0.66f, 0.6f};
	/**
	 * Same spot as slot 3. shop is drawn through getIconCenter by its list index, not through this
	 * center.
	 */
	private static final float[] shopPos = new float[]{0.66f, 0.6f};
	/**
	 * Count badges sit 0.04 of the width right of slots 0 and 1 and 0.0205 of the height above
	 * them; with a 480x800 design that is 19.2 px right and 16.4 px up.
	 */
	private static final float[] pillLabelPos = new float[]{pillPos[0] + 0.04f, pillPos[1] -0.0205f};
	private static final float[] injectionLabelPos = new float[]{injectionPos[0] + 0.04f, injectionPos[1] -0.0205f};

	/**
	 * Outline color for the count text; the fill is white.
	 */
	private static final int labelColor = Color.parseColor("#935106");
	
	// 相关图片
	private Bitmap menuBackground;
	private Bitmap menuArrow;
	private Bitmap pillIcon;
	private Bitmap injectionIcon;
	private Bitmap lv6Icon;
	private Bitmap lv16Icon;
	private Bitmap shopIcon;
	// 图标下角的数字
	private Bitmap numberSign;

	// 相关位置
	private float[] menuBgCenter = new float[2];  // 宠物零食点击后弹出的菜单背景中心
	private float[] menuArrowCenter = new float[2];
	// 零食图标的中心
	private float[] pillCenter = new float[2];
	private float[] injectionCenter = new float[2];
	private float[] lv6Center = new float[2];
	private float[] lv16Center = new float[2];
	private float[] shopCenter = new float[2];
	
	// label
	private float[] pillLabelCenter = new float[2];
	private float[] injectionLabelCenter = new float[2];
	
	// 零食的数量
	private int pillCount;
	private int injectionCount;
	private int lv6Count;
	private int lv16Count;
	// 宠物的等级
	private int petLevel;

	
	// 记录一下点下的位置.
	private float downX;
	private float downY;
	// 记录零食按钮被点击时,当前被点住的是什么
	private boolean pillPressed;
	private boolean injectionPressed;
	private boolean lv6Pressed;
	private boolean lv16Pressed;
	
	// 当前可用的零食的列表
	private ArrayList<String> menuItems = new ArrayList<String>();
	// 构造菜单时填充的零食项列表
	private ArrayList<String> availableItems = new ArrayList<String>();
	
	// 主Handler
	private Handler eventHandler;
	
	/**
	 * Loads counts, bitmaps and slot centers once. Counts are reloaded on every draw anyway, and
	 * menuItems stays empty until the first draw builds it.
	 */
	public PetTreatMenuView(Handler eventHandler) {
		this.eventHandler = eventHandler;
		loadCounts();
		loadBitmaps();
		computeCenters();
	}
	

	/**
	 * 计算和加载相关的数量值.
	 */
	private void loadCounts() {
		// 加载零食数目
		pillCount = PetStateStore.getInstance(GameHelper.getContext()).getGameCount();
		// pillCount is read through getGameCount and injectionCount through getPillCount. These
		// two values are what the badges show and what decides whether pill and injection join the
		// menu in buildMenuItems.
		injectionCount = PetStateStore.getInstance(GameHelper.getContext()).getPillCount();
		lv6Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getTreatLv6Count();
		lv16Count = PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).getTreatLv16Count();
		// 加载宠物等级
		petLevel = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
	}
	
	
	
	// 计算相关的图片的位置坐标
	private void computeCenters() {
		// 宠物点击零食按钮后弹出的菜单背景.
		menuBgCenter[0] = GameHelper.designWidth * menuBgPos[0];
		menuBgCenter[1] = GameHelper.designHeight * menuBgPos[1];
		
		menuArrowCenter[0] = GameHelper.designWidth * menuArrowPos[0];
		menuArrowCenter[1] = GameHelper.designHeight * menuArrowPos[1];
		
		// Slot centers in design units; a 480 px wide design puts slots 0 to 3 at x 115.2, 182.4,
		// 249.6 and 316.8.
		pillCenter[0] = GameHelper.designWidth * pillPos[0];
		pillCenter[1] = GameHelper.designHeight * pillPos[1];

		injectionCenter[0] = GameHelper.designWidth * injectionPos[0];
		injectionCenter[1] = GameHelper.designHeight * injectionPos[1];

		lv6Center[0] = GameHelper.designWidth * lv6Pos[0];
		lv6Center[1] = GameHelper.designHeight * lv6Pos[1];
		
		pillLabelCenter[0] = GameHelper.designWidth * pillLabelPos[0];
		pillLabelCenter[1] = GameHelper.designHeight * pillLabelPos[1];
		
		injectionLabelCenter[0] = GameHelper.designWidth * injectionLabelPos[0];
		injectionLabelCenter[1] = GameHelper.designHeight * injectionLabelPos[1];
		
		lv16Center[0] = GameHelper.designWidth * lv16Pos[0];
		lv16Center[1] = GameHelper.designHeight * lv16Pos[1];
		
		shopCenter[0] = GameHelper.designWidth * shopPos[0];
		shopCenter[1] = GameHelper.designHeight * shopPos[1];
	}
	

	/**
	 * If there is no cache instance, every bitmap stays null; drawImage skips null bitmaps and
	 * isHit returns false for them.
	 */
	private void loadBitmaps() {
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null) {
			// 零食按钮点击后弹出来的菜单背景.
			menuBackground = cache.getBitmap("button_home_menu_4_bg");
			menuArrow = cache.getBitmap("button_home_menu_bg_arrow");
			pillIcon = cache.getBitmap("button_home_treat_pill");
			injectionIcon = cache.getBitmap("button_home_treat_injection");
			lv6Icon = cache.getBitmap("button_home_treat_lv6");
			lv16Icon = cache.getBitmap("button_home_treat_lv16");
			numberSign = cache.getBitmap("num_sign");
			shopIcon = cache.getBitmap("button_home_decoration_goshop");
		}
	}
	
	
	/**
	 * Delegates to drawItems, which also reloads counts and rebuilds the list, so the drawn menu
	 * and the touch targets follow the latest stored counts each frame.
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		
		// 画菜单
		drawItems(camera, matrix, canvas, paint);
	}
	
	
	/**
	 * 构造零食菜单要显示的零食项列表的逻辑.<br>
	 * 按照优先级从高到低排序确定.
	 */
	private void buildMenuItems() {
		
		// menuItems refers to this same list, so clearing it here also empties what onTouchEvent
		// reads until the items below are re-added.
		if (availableItems != null) {
			availableItems.clear();
		}
		
		if (pillCount > 0) {
			availableItems.add("pill");
		}
		
		if (injectionCount > 0) {
			availableItems.add("injection");
		}
		
		// Level treats are offered only while the pet is below that level; at level 7, lv6 is
		// skipped but lv16 still shows if owned.
		if (lv6Count > 0) {
			if (petLevel < 6) {
				availableItems.add("lv6");
			}
		}
		
		if (lv16Count > 0) {
			if (petLevel < 16) {
				availableItems.add("lv16");
			}
		}
		
		// At most four treats qualify, and shop takes a slot only when three or fewer do, so the
		// built list holds one to four entries. For example, pill 0, injection 3, lv6 2 and lv16 1
		// at level 7 give [injection, lv16, shop].
		if (availableItems.size() <= 3) {
			availableItems.add("shop");
		}
		
		// Assigns the same list object, not a copy.
		menuItems = availableItems;
	}
	
	
	/**
	 * 根据菜单中要显示的零食子项目逻辑列表来画零食菜单的UI.
	 */
	public void drawItems(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		
		// 由于是控制菜单,所以每次更新都重新加载.
		loadCounts();
		
		// Counts are reloaded just before this, and that order matters because the build gates
		// each item on its count.
		buildMenuItems();
		
		// 画菜单背景和箭头
		drawImage(canvas, paint, menuBackground, 1f, 255, menuBgCenter[0], menuBgCenter[1], 0, 0, false, 0);
		drawImage(canvas, paint, menuArrow, 1f, 255, menuArrowCenter[0], menuArrowCenter[1], 0, 0, false, 0);
		
		// Only the first four entries are drawn, one per slot, and buildMenuItems never produces
		// more.
		if (menuItems != null && menuItems.size() > 0) {
			drawItem(menuItems.get(0), 0, canvas, paint);
		}
		
		if (menuItems != null && menuItems.size() > 1) {
			drawItem(menuItems.get(1), 1, canvas, paint);
		}
		
		if (menuItems != null && menuItems.size() > 2) {
			drawItem(menuItems.get(2), 2, canvas, paint);
		}
		
		if (menuItems != null && menuItems.size() > 3) {
			drawItem(menuItems.get(3), 3, canvas, paint);
		}
	}
	
	
	
	/**
	 * 根据零食的item名字在零食列表中的序号数画零食的图标和数量等.
	 */
	private void drawItem(String itemName, int index, Canvas canvas, Paint paint) {
		
		// Only pill and injection get a badge. Their label lookup needs only slots 0 and 1,
		// because pill can only be first and injection only first or second. The count is centered
		// 0.4 of the badge height below the badge center (12 px for a 30 px badge), in white 21 px
		// text with a 2 px outline.
		if (itemName.equals("pill")) {
			// 画Pill道具和数量
			drawImage(canvas, paint, pillIcon, 1f, 255, getIconCenter(index)[0], getIconCenter(index)[1], 0, 0, false, 0);
			drawImage(canvas, paint, numberSign, 1f, 255, getLabelCenter(index)[0], getLabelCenter(index)[1], 0, 0, false, 0);
			drawOutlinedText(canvas, paint, "" + pillCount, 1f, 255, getLabelCenter(index)[0], getLabelCenter(index)[1] + numberSign.getHeight() * 0.4f, 0, 0, Color.WHITE, 21f, false, 2f, labelColor);
		} else if (itemName.equals("injection")) {
			// 画Injection道具和数量
			drawImage(canvas, paint, injectionIcon, 1f, 255, getIconCenter(index)[0], getIconCenter(index)[1], 0, 0, false, 0);
			drawImage(canvas, paint, numberSign, 1f, 255, getLabelCenter(index)[0], getLabelCenter(index)[1], 0, 0, false, 0);
			drawOutlinedText(canvas, paint, "" + injectionCount, 1f, 255, getLabelCenter(index)[0], getLabelCenter(index)[1] + numberSign.getHeight() * 0.4f, 0, 0, Color.WHITE, 21f, false, 2f, labelColor);
		} else if (itemName.equals("lv6")) {
			// 画Lv6道具
			drawImage(canvas, paint, lv6Icon, 1f, 255, getIconCenter(index)[0], getIconCenter(index)[1], 0, 0, false, 0);
		} else if (itemName.equals("lv16")) {
			// 画Lv16道具
			drawImage(canvas, paint, lv16Icon, 1f, 255, getIconCenter(index)[0], getIconCenter(index)[1], 0, 0, false, 0);
		} else if (itemName.endsWith("shop")) {
			// 画shop道具
			drawImage(canvas, paint, shopIcon, 1f, 255, getIconCenter(index)[0], getIconCenter(index)[1], 0, 0, false, 0);
		}
	}



	// pill, injection, lv6, lv16
	private float[] getIconCenter(int index) {
		// Maps a list index to its slot; the field names are slot names, not item names, so index
		// 2 uses lv6Center even when shop is drawn there. Any other index falls back to slot 0.
		if (index == 0) {
			return pillCenter;
		} else if (index == 1) {
			return injectionCenter;
		} else if (index == 2) {
			return lv6Center;
		} else if (index == 3) {
			return lv16Center;
		}
		
		return pillCenter;
	}
	
	
	// pill, injection
	private float[] getLabelCenter(int index) {
		// Any index other than 1 falls back to the slot 0 badge.
		if (index == 0) {
			return pillLabelCenter;
		} else if (index == 1) {
			return injectionLabelCenter;
		}
		
		return pillLabelCenter;
	}
	
	
	// 触屏响应事件
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = false;
		
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		
		// Only touches inside the menu background are handled; anything outside returns false.
		// Inside it, result starts true and stays true for every action except an ACTION_UP or
		// ACTION_CANCEL that ends a press, which returns false.
		if (isHit(menuBackground, menuBgCenter[0], menuBgCenter[1], x, y)) {
			
			result = result | true;
			
			switch (action) {
	
			case MotionEvent.ACTION_DOWN:
				result = true;
				// 记录下点的位置
				downX = x;
				downY = y;
				// 当按钮按下时记录当前点在什么图标上
				pillPressed = isHit(pillIcon, pillCenter[0], pillCenter[1], x, y);
				injectionPressed = isHit(injectionIcon, injectionCenter[0], injectionCenter[1], x, y);
				lv6Pressed = isHit(lv6Icon, lv6Center[0], lv6Center[1], x, y);
				lv16Pressed = isHit(lv16Icon, lv16Center[0], lv16Center[1], x, y);
				if (pillPressed || injectionPressed || lv6Pressed || lv16Pressed) {
					result = true;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (pillPressed || injectionPressed || lv6Pressed || lv16Pressed) {
					result = true;
					float scale = GameHelper.uniformScale;
					// 超出许可范围的滑动不触发动作
					float maxDx = 15 * scale;
					// The slop is 15 design units times uniformScale; at scale 2, a 31 px drag
					// clears every flag and the release sends nothing.
					if (Math.abs(x - downX) > maxDx || Math.abs(y - downY) > maxDx) {
						// 清除一下各种状态
						pillPressed = false;
						injectionPressed = false;
						lv6Pressed = false;
						lv16Pressed = false;
					}
				}
				
				break;
				
			case MotionEvent.ACTION_UP:
				if (pillPressed || injectionPressed || lv6Pressed || lv16Pressed) {
					if (pillPressed) {
						// Slot 0 has no size check; a built list holds at least one entry because
						// shop is added whenever fewer than four treats qualify.
						eventHandler.sendEmptyMessage(getMessageId(menuItems.get(0)));
					}
					
					// 该位置可能没有菜单项
					if (injectionPressed && menuItems.size() > 1) {
						eventHandler.sendEmptyMessage(getMessageId(menuItems.get(1)));
					}

					// For example, with [injection, lv16, shop], pressing slot 2 sends
					// getMessageId("shop"), which is 40023.
					if (lv6Pressed && menuItems.size() > 2) {
						eventHandler.sendEmptyMessage(getMessageId(menuItems.get(2)));
					}
					
					if(lv16Pressed && menuItems.size() > 3){
						eventHandler.sendEmptyMessage(getMessageId(menuItems.get(3)));
					}
					result = false;
					// 清除一下各种状态
					pillPressed = false;
					injectionPressed = false;
					lv6Pressed = false;
					lv16Pressed = false;

				} else {
					// 清除一下各种状态
					pillPressed = false;
					injectionPressed = false;
					lv6Pressed = false;
					lv16Pressed = false;
				}
				break;
				
			// A cancel inside the menu only clears the pressed state.
			case MotionEvent.ACTION_CANCEL:
				if (pillPressed || injectionPressed || lv6Pressed || lv16Pressed) {
					result = false;
					// 清除一下各种状态
					pillPressed = false;
					injectionPressed = false;
					lv6Pressed = false;
					lv16Pressed = false;
				} else {
					// 清除一下各种状态
					pillPressed = false;
					injectionPressed = false;
					lv6Pressed = false;
					lv16Pressed = false;
				}
				break;
			}
		}
		
		return result;
	}
	

	/**
	 * 根据零食类型确定要发送的消息ID.
	 */
	private int getMessageId(String itemName) {
		
		// Returns -1 for a name that matches none of the five items.
		int id = -1;
		
		if (itemName.equals("pill")) {// pill
			
			id = 200010;
			
		} else if (itemName.equals("injection")) {// injection
			
			id = 20011;
			
		} else if (itemName.equals("lv6")) {// lv6
			
			id = 20035;
			
		} else if(itemName.equals("lv16")) {// lv16

			id = 20036;

		} else if(itemName.equals("shop")){
			id = 40023;
		}
		
		return id;
	}
	
	
	
	
	/**
	 * 判断点的位置是否在图标内
	 */
	public boolean isHit(Bitmap bitmap, float centerx, float centery, float x, float y) {
		// Compares the raw touch point with the design center scaled by uniformScale, allowing
		// half the scaled bitmap size on each axis. For example, center x 115.2 at scale 1.5 with
		// a 64 px wide icon gives a box from x 124.8 to 220.8.
		if (bitmap != null) {
			float scale = GameHelper.uniformScale;
			float newLeft = centerx * scale;
			float newTop = centery * scale;
			// 用屏幕的点的中心位置到图标的中心点距离的缩放系数计算点是否在图片之内.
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
	private void drawImage(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float centerX, float centerY, float offsetX, float offsetY, boolean rotate, int rotateation) {
		// One scale factor serves both axes. The translate puts the top-left corner at center
		// minus integer half sizes before scaling, so scaling grows the image from that corner
		// rather than from its center.
		if (bitmap != null && !bitmap.isRecycled()) {
			int saveCount = canvas.save();
			// 先以中心点确定图片的绘制位置
			canvas.translate(centerX - bitmap.getWidth()/2 + offsetX, centerY - bitmap.getHeight()/2 + offsetY);
			// 根据缩放比例进行放缩
			canvas.scale(scale, scale);
			// 需要的话进行旋转
			if (rotate) {
				canvas.rotate(rotateation, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
			}
			// alpha值超限管理
			if (alpha < 0) {
				// Clamped to 0..255, e.g. -10 becomes 0.
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			// 画图片
			canvas.drawBitmap(bitmap, 0, 0, paint);
			// 画完后恢复paint的Alpha值,避免对其他绘图操作带来影响
			paint.setAlpha(255);
			canvas.restoreToCount(saveCount);
		}
	}
	
	
	
	/**
	 * 在制定中心位置以指定Size以某种缩放比例和透明度写字,描边.
	 * 字大小以setTextSize()中设置的字体为准.
	 */
	private void drawOutlinedText(Canvas canvas,
								  Paint paint,
								  String text,
								  float scale,
								  int alpha,
								  float centerX,
								  float centerY,
								  float offsetX,
								  float offsetY,
								  int color,
								  float textSize,
								  boolean isDpValue,
								  float strokeWidth,
								  int strokeColor) {
		// The width comes from the shared paint after its size is set; the height comes from
		// measureTextHeight with a fresh default Paint, so a typeface set on the shared paint
		// affects only the width.
		int saveCount = canvas.save();
		paint.setTextSize(textSize);
		float w = paint.measureText(text);
		float h = measureTextHeight(textSize);

		// With isDpValue the point is used as given; otherwise it moves left by half the width and
		// up by half the height. drawText treats that point as the baseline, so a 25 px height
		// puts the baseline 12.5 px above the given y.
		if (isDpValue) {// x, y值就是相对坐标系原点的值
			canvas.translate(centerX + offsetX, centerY + offsetY);
		} else {// x, y值是中点的值
			canvas.translate(centerX - w/2 + offsetX, centerY - h/2 + offsetY);
		}

		canvas.scale(scale, scale);
		
 		// alpha值超限管理
		if (alpha < 0) {
			paint.setAlpha(0);
		} else if (alpha > 255) {
			paint.setAlpha(255);
		} else {
			paint.setAlpha(alpha);
		}
		
 		// 描边
		paint.setColor(strokeColor);
 		// Eight copies in the stroke color, offset by strokeWidth along both axes and both
 		// diagonals, form the outline; with strokeWidth 2 they sit at ±2 px. The fill is drawn
 		// last, on top.
 		canvas.drawText(text, 0, -strokeWidth, paint);
 		canvas.drawText(text, 0, strokeWidth, paint);
 		canvas.drawText(text, -strokeWidth, 0, paint);
 		canvas.drawText(text, strokeWidth, 0, paint);
 		
 		canvas.drawText(text, strokeWidth, strokeWidth, paint);
 		canvas.drawText(text, strokeWidth, -strokeWidth, paint);
 		canvas.drawText(text, -strokeWidth, strokeWidth, paint);
 		canvas.drawText(text, -strokeWidth, -strokeWidth, paint);
 		
 		paint.setColor(color);
 		canvas.drawText(text, 0, 0, paint);
 		
 		// 画完后恢复paint的Alpha值,避免对其他绘图操作带来影响
 		paint.setAlpha(255);
 		// Only alpha is reset; the text size and the fill color stay set on the shared paint after
 		// this call.
 		canvas.restoreToCount(saveCount);
	}
	
	
	/**
	 * 返回某种大小的文字在绘画时的实际文字高度,这个值比文字配置的大小大.
	 */
	public float measureTextHeight(float textSize) {
		// Uses a new default Paint on each call. ascent is negative, so descent minus ascent is
		// the full line height, rounded up; ascent -19.5 and descent 5.1 give 25.
		Paint p = new Paint();
		p.setTextSize(textSize);
		Paint.FontMetrics fm = p.getFontMetrics();
		return (float)Math.ceil(fm.descent - fm.ascent);
	}

}
