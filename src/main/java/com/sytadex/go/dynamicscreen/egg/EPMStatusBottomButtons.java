/*
 * Draws a row of four buttons at fixed fractions of the design size, marks the selected one, and
 * draws the panel that belongs to statusType. statusType is the state shared by drawing, touch
 * handling, the dialog callbacks and the broadcast receiver. A touch goes first to the tips guide,
 * then to the active panel (or to tipOverlay in fallback mode), and only then to a hit test of the
 * buttons on ACTION_DOWN, which switches statusType through setStatusType. The constructor builds
 * the parts, loads bitmaps, computes points and registers a receiver, which destroy() unregisters.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.GetDataManager;

/**
 * 四个按钮，状态按钮，分支按钮，太阳熊按钮，道具按钮以及非法操作的提醒窗
 * 
 */
public class EPMStatusBottomButtons implements DialogCallback {

	/**
	 * 状态按钮位置的比例
	 */
	private static final float STATUS_RATIO[] = { 0.23f, 0.6725f };

	/**
	 * 分支按钮位置的比例
	 */
	private static final float FAMILY_RATIO[] = { 0.41f, 0.6725f };

	/**
	 * 太阳熊按钮位置的比例
	 */
	private static final float MERGE_RATIO[] = { 0.59f, 0.6725f };

	/**
	 * 道具按钮位置的比例
	 */
	private static final float PROPS_RATIO[] = { 0.77f, 0.6725f };

	/**
	 * 4 个按钮的类型
	 */
	public static enum StatusType {
		STATUS, FAMILY, MERGE, PROPS
	};

	/**
	 * handler句柄
	 */
	private Handler handler;

	/**
	 * 父控件，触屏分发对象
	 */
	private View hostView;

	/**
	 * 当前选中的按钮类型
	 */
	private StatusType statusType;

	/**
	 * 状态按钮的位置信息
	 */
	private float[] statusPoint;

	/**
	 * 分支按钮的位置信息
	 */
	private float[] familyPoint;

	/**
	 * 太阳熊按钮的位置信息
	 */
	private float[] mergePoint;

	/**
	 * 道具按钮的位置信息
	 */
	private float[] propsPoint;

	/**
	 * 状态按钮的 bitmap
	 */
	private Bitmap statusIcon;

	/**
	 * 分支按钮的 bitmap
	 */
	private Bitmap familyIcon;

	/**
	 * 太阳熊按钮的 bitmap
	 */
	private Bitmap mergeIcon;

	/**
	 * 道具按钮的 bitmap
	 */
	private Bitmap propsIcon;

	/**
	 * 被选择按钮的 bitmap
	 */
	private Bitmap selectedIcon;

	/**
	 * 按钮的 Tips 引导窗
	 */
	private TipsGuideView statusTips;

	/**
	 * 存放数据的文件
	 */
	private SharedPreferences prefs;

	/**
	 * 引导页是否已经显示
	 */
	private boolean tipsShown;

	/**
	 * 状态按钮右侧的面板
	 */
	private PetStatusPanel statusPanel;

	/**
	 * 分支按钮右侧的控件
	 */
	private EPMPululuFamilyViewRoot familyView;

	/**
	 * 太阳熊按钮右侧的控件
	 */
	private EvolutionPanel mergePanel;

	/**
	 * 道具按钮右侧的控件
	 */
	private EPMPropsViewRoot propsView;
	
	/**
	 * 强制走非法操作的逻辑
	 */
	private boolean forceFallback;
	
	/**
	 * 是否走非法操作的逻辑
	 */
	private boolean fallbackMode;

	/**
	 * 点击分支、太阳熊等按钮的提示窗。非法操作时显示
	 */
	private MergeLessThan16Dialog tipOverlay;
	
	/**
	 * 状态按钮中的照片
	 */
	private PetPhotoFrame statusBadge;

	/**
	 * 状态按钮中的满意度面板
	 */
	private PetProgressBars statusOverlay;

	/**
	 * 构造函数,业务逻辑入口
	 * 
	 * @param controller
	 *            蛋的控制器对象
	 */
	public EPMStatusBottomButtons(EggScreenController controller) {

		// 获得 handler
		handler = controller.getMessageHandler();
		// The family and props views receive the host view in initComponents, so it must be read
		// before that call.
		hostView = controller.getView();

		// 初始化
		initComponents();

		// 初始化静态图片
		loadBitmaps();

		// 初始化坐标
		initPoints();

		// registerStatusReceiver only registers while statusReceiver is null, and only destroy()
		// unregisters it again.
		registerStatusReceiver();
	}
	
	/**
	 * 设置是否强制为非法操作的提示状态。
	 * 
	 * @param forceFallback
	 *            是否强制
	 */
	public void setForceFallback(boolean forceFallback) {
		this.forceFallback = forceFallback;
	}

	/**
	 * 初始化控件和一些杂项
	 */
	private void initComponents() {
		// 读取配置，看是否需要显示引导
		Context context = GameHelper.getContext();
		// A missing key reads as true, so the tips guide is drawn and touch-enabled until
		// setTipsShown stores false.
		prefs = context.getSharedPreferences("egg_tool_prefrence_name", Context.MODE_PRIVATE);
		tipsShown = prefs.getBoolean("has_show_statustipsguide", true);

		statusTips = new TipsGuideView(handler);
		statusTips.setTouchEnabled(tipsShown);

		statusPanel = new PetStatusPanel(handler);
		statusBadge = new PetPhotoFrame(handler);
		statusOverlay = new PetProgressBars(handler);
		
		mergePanel = new EvolutionPanel(handler);
		familyView = new EPMPululuFamilyViewRoot(context, hostView);
		propsView = new EPMPropsViewRoot(context, hostView);

		tipOverlay = new MergeLessThan16Dialog(handler);

		statusType = StatusType.STATUS;
	}

	/**
	 * 初始化坐标
	 */
	private void initPoints() {
		statusPoint = new float[2];
		familyPoint = new float[2];
		mergePoint = new float[2];
		propsPoint = new float[2];

		// 状态
		statusPoint[0] = GameHelper.designWidth * STATUS_RATIO[0];
		// Points are in design coordinates. For example, with a design size of 1080 by 1920 the
		// status button centre is 1080*0.23 = 248.4 by 1920*0.6725 = 1291.2. Scaling to the screen
		// happens later, in the canvas transform and in hitTest.
		statusPoint[1] = GameHelper.designHeight * STATUS_RATIO[1];

		// 分支
		familyPoint[0] = GameHelper.designWidth * FAMILY_RATIO[0];
		familyPoint[1] = GameHelper.designHeight * FAMILY_RATIO[1];

		// 太阳熊
		mergePoint[0] = GameHelper.designWidth * MERGE_RATIO[0];
		mergePoint[1] = GameHelper.designHeight * MERGE_RATIO[1];

		// 道具
		propsPoint[0] = GameHelper.designWidth * PROPS_RATIO[0];
		propsPoint[1] = GameHelper.designHeight * PROPS_RATIO[1];
	}

	/**
	 * 初始化静态图片
	 */
	private void loadBitmaps() {
		// If the cache is null every icon stays null; drawButton then skips them and hitTest
		// returns false, so the buttons neither show nor respond.
		RawBitmapCache cache = RawBitmapCache.getInstance(GameHelper.getContext());
		if (cache != null) {
			statusIcon = cache.getBitmap("button_status_status");
			familyIcon = cache.getBitmap("button_status_family");
			mergeIcon = cache.getBitmap("button_status_merge");
			selectedIcon = cache.getBitmap("button_status_selected");
			propsIcon = cache.getBitmap("button_status_props");
		}
	}

	/**
	 * 刷新是否走非法操作的逻辑，并同步到提示窗
	 */
	private void refreshFallbackMode() {
		// draw calls this on every frame before its panel switch, so fallbackMode and the
		// overlay's visibility follow the current best level and forceFallback. handleTouch reads
		// the value left by the last frame.
		int level = PetStateStore.getInstance(GameHelper.getContext()).getBestLevel();
		if (level < 16) {
			fallbackMode = false;
		} else {
			fallbackMode = false;
		}

		// Below level 16, forceFallback overrides whatever the level check gave.
		if (forceFallback && level < 16) {
			fallbackMode = true;
		}
		if (tipOverlay != null) {
			tipOverlay.setVisible(fallbackMode);
		}
	}

	/**
	 * 绘制
	 * 
	 * @param camera
	 *            蛋的camera对象
	 * @param matrix
	 *            蛋的matrix对象
	 * @param canvas
	 *            蛋的canvas对象
	 * @param paint
	 *            蛋的paint对象
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		float[] point = new float[2];
		// 绘制突出显示的按钮
		switch (statusType) {
		case STATUS:
			point = statusPoint;
			break;
		case FAMILY:
			point = familyPoint;
			break;
		case MERGE:
			point = mergePoint;
			break;
		case PROPS:
			point = propsPoint;
			break;
		default:
			break;
		}

		// The highlight is drawn before the four icons, so each icon sits on top of it at the same
		// centre.
		drawButton(canvas, paint, selectedIcon, 1.0f, 255, point[0], point[1], 0, 0, false, 0);

		// 绘制按钮底图
		drawButton(canvas, paint, statusIcon, 1.0f, 255, statusPoint[0], statusPoint[1], 0, 0, false, 0);
		drawButton(canvas, paint, familyIcon, 1.0f, 255, familyPoint[0], familyPoint[1], 0, 0, false, 0);
		drawButton(canvas, paint, mergeIcon, 1.0f, 255, mergePoint[0], mergePoint[1], 0, 0, false, 0);
		drawButton(canvas, paint, propsIcon, 1.0f, 255, propsPoint[0], propsPoint[1], 0, 0, false, 0);

		// 刷新非法操作状态
		refreshFallbackMode();

		// 绘制突出显示的按钮对应的窗口
		switch (statusType) {
		case STATUS:
			// 状态
			if (statusPanel != null) {
				statusPanel.draw(camera, matrix, canvas, paint);
			}
			
			// 在这之后绘制头像
			if (statusBadge != null) {
				statusBadge.draw(camera, matrix, canvas, paint);
			}
			if (statusOverlay != null) {
				statusOverlay.draw(camera, matrix, canvas, paint);
			}
			
			break;

		case MERGE:
			// 太阳熊
			if (fallbackMode) {
				if (tipOverlay != null) {
					tipOverlay.draw(camera, matrix, canvas, paint);
				}
			} else {
				if (mergePanel != null) {
					mergePanel.draw(camera, matrix, canvas, paint);
				}
			}
			break;
		case FAMILY:
			// 分支
			if (fallbackMode) {
				if (tipOverlay != null) {
					tipOverlay.draw(camera, matrix, canvas, paint);
				}
			} else {
				// These views are drawn by hand onto this canvas, and show() is called again
				// whenever they are not VISIBLE, so the panel comes back on the next frame.
				if (familyView.getVisibility() != View.VISIBLE) {
					familyView.show();
				}
				familyView.draw(canvas);
			}
			break;
		case PROPS:
			// 道具
			if (fallbackMode) {
				if (tipOverlay != null) {
					tipOverlay.draw(camera, matrix, canvas, paint);
				}
			} else {
				if (propsView.getVisibility() != View.VISIBLE) {
					propsView.show();
				}
				propsView.draw(canvas);
			}
			break;

		default:
			break;
		}

		// 在最上方绘制 Tips 引导窗
		if (tipsShown && statusTips != null) {
			// The guide is drawn last so it covers buttons and panels; this matches handleTouch,
			// which offers it the event first.
			statusTips.draw(camera, matrix, canvas, paint);
		}
	}
	
	/**
	 * 重新创建状态按钮中的照片
	 */
	public void recreateBadge() {
		// The old frame is reset before being dropped, and a new one is created even when none
		// existed before.
		if (statusBadge != null) {
			// 删除原来的图，重新设置
			statusBadge.reset();
			statusBadge = null;
		}
		statusBadge = new PetPhotoFrame(handler);
	}

	/**
	 * 触屏响应
	 * 
	 * @param event
	 *            触摸事件
	 * @return 是否响应
	 */
	public boolean handleTouch(MotionEvent event) {
		boolean handle = false;

		// 先判断 Tips 引导窗有没有处理
		if (tipsShown) {
			// A consumed event ends here, so nothing under the guide reacts to it.
			handle |= statusTips.onTouchEvent(event);
			if (handle) {
				return handle;
			}
		}

		// 各面板触屏事件
		switch (statusType) {
		case STATUS:
			// 状态面板触屏事件
			handle |= statusPanel.handleTouch(event);
			if (handle) {
				return handle;
			}

			break;

		case FAMILY:
			// 分支面板触屏事件
			if (fallbackMode && tipOverlay != null) {
				// In fallback mode the overlay gets the event first; if it does not consume it,
				// the real view still receives it.
				handle |= tipOverlay.handleTouch(event);
				if (handle) {
					return handle;
				}
			}

			handle |= familyView.dispatchTouchEvent(event);
			if (handle) {
				return handle;
			}
			break;

		case MERGE:
			// 太阳熊面板触屏事件
			if (fallbackMode && tipOverlay != null) {
				handle |= tipOverlay.handleTouch(event);
				if (handle) {
					return handle;
				}
			}

			handle |= mergePanel.onTouchEvent(event);
			if (handle) {
				return handle;
			}
			break;

		case PROPS:
			// 道具面板触屏事件
			if (fallbackMode && tipOverlay != null) {
				handle |= tipOverlay.handleTouch(event);
				if (handle) {
					return handle;
				}
			}

			handle |= propsView.dispatchTouchEvent(event);
			if (handle) {
				return handle;
			}
			break;

		default:
			break;
		}

		// Buttons react only when no panel consumed the event and only on ACTION_DOWN; other
		// actions that reach here return false.
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 判断打中哪一个按钮
			boolean status = hitTest(statusIcon, statusPoint[0], statusPoint[1], x, y);
			boolean family = hitTest(familyIcon, familyPoint[0], familyPoint[1], x, y);
			boolean merge = hitTest(mergeIcon, mergePoint[0], mergePoint[1], x, y);
			boolean props = hitTest(propsIcon, propsPoint[0], propsPoint[1], x, y);

			if (status || family || merge || props) {

				// 最终的按钮状态
				StatusType type = statusType;

				// If hit areas overlap, later checks win: props over merge over family over
				// status.
				if (status) {
					type = StatusType.STATUS;
				}
				if (family) {
					type = StatusType.FAMILY;
				}

				if (merge) {
					// The merge panel restarts only when switching into MERGE, not when MERGE is
					// tapped again.
					if (statusType != StatusType.MERGE && mergePanel != null) {
						mergePanel.restart();
					}
					type = StatusType.MERGE;
				}
				if (props) {
					type = StatusType.PROPS;
				}

				// 切换按钮状态
				switchStatusType(type);

				// The touch counts as handled on any button hit, even when the type does not
				// change.
				handle = true;
			}
			break;

		default:
			break;
		}

		return handle;
	}

	/**
	 * 触屏点碰撞检测
	 * 
	 * @param bitmap
	 *            按钮位图
	 * @param point0
	 *            按钮横坐标
	 * @param point1
	 *            按钮的纵坐标
	 * @param x
	 *            点击点横坐标
	 * @param y
	 *            点击点纵坐标
	 */
	public boolean hitTest(Bitmap bitmap, float point0, float point1, float x, float y) {
		// Button centres are in design units and are multiplied by uniformScale to reach touch
		// coordinates, and so is the bitmap's half size. For example, with uniformScale 0.5,
		// centre x 248.4 and a 100 px wide icon, x hits between 124.2-25 = 99.2 and 149.2.
		// EPMSurfaceView has already shifted the touch y to undo its vertical offsets.
		return (bitmap != null) && (Math.abs(GameHelper.uniformScale * point0 - x) <= (bitmap.getWidth() * GameHelper.uniformScale * 0.5f))
				&& (Math.abs(GameHelper.uniformScale * point1 - y) <= (bitmap.getHeight() * GameHelper.uniformScale * 0.5f));
	}

	/**
	 * 绘制按钮
	 */
	private void drawButton(Canvas canvas, Paint paint, Bitmap bitmap, float scale, int alpha, float point0, float point1, float offsetX, float offsetY, boolean rotate,
			int rotateAngle) {
		if (bitmap != null && !bitmap.isRecycled()) {
			int newCount = canvas.save();
			// Translating by half the bitmap size centres it on the point. The scale then grows
			// from the bitmap's top-left corner, which makes no difference at the 1.0 used by
			// every call here.
			canvas.translate(point0 - (bitmap.getWidth() / 2) + offsetX, point1 - (bitmap.getHeight() / 2) + offsetY);
			canvas.scale(scale, scale);
			if (rotate) {
				canvas.rotate(rotateAngle, bitmap.getWidth() * 0.5f, bitmap.getHeight() * 0.5f);
			}
			// Alpha is clamped to 0..255 and reset to 255 afterwards, because the same Paint is
			// shared with every other draw in the frame.
			if (alpha < 0) {
				paint.setAlpha(0);
			} else if (alpha > 255) {
				paint.setAlpha(255);
			} else {
				paint.setAlpha(alpha);
			}
			canvas.drawBitmap(bitmap, 0, 0, paint);
			paint.setAlpha(255);
			canvas.restoreToCount(newCount);
		}
	}

	/**
	 * 设置是否显示引导页
	 */
	public void setTipsShown(boolean isShown) {
		tipsShown = isShown;
		statusTips.setTouchEnabled(tipsShown);
		// commit() writes synchronously, and the stored value is what initComponents reads for the
		// next instance.
		prefs.edit().putBoolean("has_show_statustipsguide", tipsShown).commit();
	}

	/**
	 * 设置当前按钮状态
	 * 
	 * @param type
	 *            当前按钮
	 */
	public void setStatusType(StatusType type, int petType) {
		// Selecting the current type again does nothing, so panels are not restarted or shown
		// again.
		if (statusType != type) {
			statusType = type;
			
			// 显示对应的面板
			switch (statusType) {
			case STATUS:
				break;
			case MERGE:
				if (mergePanel != null) {
					mergePanel.restart();
				}
				break;
			case FAMILY:
				// Data availability is checked each time FAMILY or PROPS is entered. The receiver
				// below shows the view again when a matching success broadcast arrives.
				GetDataManager.getInstance(GameHelper.getContext()).checkAvailableData();
				familyView.show();
				break;
			case PROPS:
				GetDataManager.getInstance(GameHelper.getContext()).checkAvailableData();
				propsView.show();
				break;

			default:
				break;
			}
			
			// 关闭不显示的面板
			if (statusType != StatusType.FAMILY) {
				// layoutChild runs on whichever of the family and props views is not the new
				// selection, and on both when the new type is STATUS or MERGE.
				familyView.layoutChild();
			}
			if (statusType != StatusType.PROPS) {
				propsView.layoutChild();
			}
		}
	}
	
	/**
	 * 响应点击(当前宠物进行切换按钮状态)
	 * 
	 * @param type
	 */
	public void switchStatusType(StatusType type) {
		// A button press goes through setStatusType, so it gets the same restart, show and
		// layoutChild steps as a switch made from code.
		setStatusType(type, PetStateStore.getInstance(GameHelper.getContext()).getPetType());
	}

	@Override
	public void onConfirm() {
		// Only FAMILY and PROPS react to the dialog result; for STATUS and MERGE both callbacks do
		// nothing.
		switch (statusType) {
		case FAMILY:
			familyView.show();
			break;
		case PROPS:
			propsView.show();
			break;
		}
	}

	@Override
	public void onCancel() {
		switch (statusType) {
		case FAMILY:
			familyView.layoutChild();
			break;
		case PROPS:
			propsView.layoutChild();
			break;
		}
	}
	
	private BroadcastReceiver statusReceiver;

	/**
	 * 注册广播接收器
	 */
	private void registerStatusReceiver() {
		// 广播接收器，监听刷新宠物的界面
		if (statusReceiver == null) {
			statusReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The filter also admits the two failure actions, but they match neither
					// string here and are ignored.
					String action = intent.getAction();

					// 服务已获取数据
					if ("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_ALL_SERVER_DATA_SUCCESS".equals(action)
							|| "com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_UNAVAILABLE_IMAGES_SUCCESS".equals(action)) {
						if (statusType == StatusType.FAMILY) {
							familyView.show();
						} else if (statusType == StatusType.PROPS) {
							propsView.show();
						}
					}
				}
			};

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_ALL_SERVER_DATA_SUCCESS");
			filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_ALL_SERVER_DATA_FAIL");
			filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_UNAVAILABLE_IMAGES_FAILED");
			filter.addAction("com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ACTION_GET_UNAVAILABLE_IMAGES_SUCCESS");
			GameHelper.getContext().registerReceiver(statusReceiver, filter);
		}
	}

	/**
	 * 取消广播接收器
	 */
	private void unregisterStatusReceiver() {
		if (statusReceiver != null) {
			GameHelper.getContext().unregisterReceiver(statusReceiver);
			// Clearing the field makes a second destroy() harmless and lets registerStatusReceiver
			// register again.
			statusReceiver = null;
		}
	}
	
	public void destroy() {
		unregisterStatusReceiver();
		if (mergePanel != null) {
			mergePanel.destroy();
		}
	}
}
