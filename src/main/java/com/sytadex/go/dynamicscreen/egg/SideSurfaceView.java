/*
 * Draws an animated pet on a transparent SurfaceView layered above other windows, and turns
 * touches on it into handler messages for taps, double taps, drags and drops. A DrawThread started
 * in surfaceCreated redraws about every 100 ms: each pass picks an action from ThinkBubble and
 * PetStateStore through setPetAction, then the inner PetAnimator advances that action's frame
 * counters and draws bitmaps through drawFrame. The UI thread sets petAction and petLocationType,
 * and the draw thread reads them. setHandler must be called before the first touch or action
 * change, because the down handler and setState post to the handler without a null check.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.ScreenUtil;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.util.Random;

public class SideSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Scales the sizes chosen in PetAnimator.layout; 0.5 halves them, so 83 x 120 becomes 41.5 x
	 * 60.
	 */
	private static final float[] sizeRatio = {0.5F, 0.5F};
	/**
	 * Only exitButtonNames is read in this class, by PetAnimator.loadBitmaps.
	 */
	public static final String[] exitButtonNames = { "side_btn_blue_exit_up",
			"side_btn_blue_exit_down" };
	public static final String[] hideButtonNames = { "side_btn_blue_hide_up",
			"side_btn_blue_hide_dowm" };
	public static final String[] homeButtonNames = { "side_btn_home_up",
			"side_btn_home_down" };
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Written on the UI thread and read by the draw thread on every pass, hence volatile; clearing
	 * running ends the loop at its next check, and paused skips drawing while the loop keeps
	 * sleeping.
	 */
	public volatile boolean running = false;
	public volatile boolean paused = false;
	private Camera camera = new Camera();
	private Matrix flipMatrix = new Matrix();
	/**
	 * Flag value 3 combines Paint.ANTI_ALIAS_FLAG and Paint.FILTER_BITMAP_FLAG, so scaled frames
	 * are smoothed.
	 */
	private Paint paint = new Paint(3);
	private PetAnimator petAnimator;
	private DrawThread drawThread;
	/**
	 * Holds one gesture's samples in raw screen coordinates; it is obtained on down and recycled
	 * on up or cancel.
	 */
	private VelocityTracker velocityTracker;
	private int maxVelocity;
	private float downRawX;
	private float downRawY;
	private float moveRawX;
	private float moveRawY;
	private float upRawX;
	private float upRawY;
	private int viewWidth;
	private int viewHeight;
	private int statusBarOffset;
	/**
	 * Raw y at or below which the finger is over the bottom button strip; set once in getScreen.
	 */
	private int bottomLimit;
	private int screenWidth;
	private int screenHeight;
	private long downTime;
	private long upTime;
	/**
	 * Time of the previous up or cancel; a second tap within 250 ms of it can become a double tap.
	 */
	private long lastClickTime;
	private Handler handler;
	private boolean moveHandled;
	private boolean tapCandidate;
	private boolean dragStarted;
	/**
	 * True while a delayed single-click message may still be queued; a quick second tap needs it
	 * set to count as a double tap.
	 */
	private boolean clickPending;
	private boolean pressed;
	private boolean touchCancelled;
	/**
	 * 0 and 1 draw the side animations, with 1 mirrored; 2 draws the middle loop. Changed through
	 * setSidePetLocationType.
	 */
	private int petLocationType = 0;
	/**
	 * Current action code, read by the draw thread; it is assigned only in PetAnimator.setState,
	 * which compares against it to detect a change.
	 */
	private int petAction = 0;
	private Random random;

	public SideSurfaceView(Context paramContext) {
		super(paramContext);
		init(paramContext);
		// getScreen reads the screen size only here, so the drop strip is fixed for the life of
		// the view.
		getScreen();
	}

	private void getScreen(){
		this.screenWidth = ScreenUtil.getScreenWidth(DynamicScreenApplication.getAppContext());
		this.screenHeight = ScreenUtil.getScreenHeight(DynamicScreenApplication.getAppContext());
		int i = ScreenUtil.dpToPx(DynamicScreenApplication.getAppContext(), 38 + 48);
		// The strip is 86 dp tall above the screen bottom; if dpToPx returns 258 for it, a 1920 px
		// screen gives bottomLimit 1662.
		this.bottomLimit = (this.screenHeight - i);
	}
	
	
	private void init(Context paramContext) {
		this.random = new Random();
		this.surfaceHolder = getHolder();
		this.surfaceHolder.addCallback(this);
		// -2 is PixelFormat.TRANSPARENT; together with setZOrderOnTop the surface sits above the
		// window and shows through wherever a frame clears it.
		this.surfaceHolder.setFormat(-2);
		setFocusable(true);
		setZOrderOnTop(true);
		// Mirrors x about 0 and keeps y; drawFrame pairs it with a shift by the bitmap width so a
		// flipped frame stays in the same box.
		this.flipMatrix.setValues(new float[] { -1.0F, 0.0F, 0.0F, 0.0F, 1.0F,
				0.0F, 0.0F, 0.0F, 1.0F });
		this.paint.setAntiAlias(true);
		this.petAnimator = new PetAnimator();
		
	}

	public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1,
			int paramInt2, int paramInt3) {
	}

	/**
	 * A new DrawThread starts each time the surface appears; a later surfaceCreated replaces the
	 * stored thread.
	 */
	public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		startDrawThread();
	}

	public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		try {
			stopDrawThread();
			return;
		} catch (Exception localException) {
		}
	}

	public void release() {
		try {
			stopDrawThread();
		} catch (Exception e) {
		}
		this.camera = null;
		this.flipMatrix = null;
		this.paint = null;
	}

	private synchronized void startDrawThread() {
		this.running = true;
		this.drawThread = new DrawThread("side_draw_thread");
		this.drawThread.start();
	}

	private synchronized void stopDrawThread() {
		// Does not wait for the thread: it sees running false or drawThread no longer itself and
		// exits after its current pass, up to one 100 ms sleep later.
		this.running = false;
		if (this.drawThread != null)
			this.drawThread = null;
	}

	/**
	 * Only halts drawing; the thread keeps looping and sleeping, and nothing new is posted until
	 * resume.
	 */
	public synchronized void pause() {
		this.paused = true;
	}

	public synchronized void resume() {
		this.paused = false;
	}

	public void drawPet(Camera paramCamera, Matrix paramMatrix,
			Canvas paramCanvas, Paint paramPaint) {
		// The action is derived again on every frame; setState ignores repeats, so counters are
		// reset only when the derived action changes.
		updatePetState();
		if (this.petAnimator != null)
			this.petAnimator.draw(paramCamera, paramMatrix, paramCanvas,
					paramPaint);
	}
	
	private void updatePetState()
	{
		// A health warning overrides both bubbles and forces action 3.
		if (PetStateStore.getInstance(GameHelper.getContext()).isHealthWarning()) {
			
			setPetAction(3);
		}
		else {
			// Cloud items 0-1 map to 1, 2-3 to 2, 4-6 to 0 and 7-8 to 3; any other index leaves
			// the action unchanged.
			if (ThinkBubble.showClouds) {
				switch (ThinkBubble.selectedItem) {
				case 0:
				case 1:
					setPetAction(1);
					break;
				case 2:
				case 3:
					setPetAction(2);
					break;
				case 4:
					setPetAction(0);
					break;
				case 5:
					setPetAction(0);
					break;
				case 6:
					setPetAction(0);
					break;
				case 7:
				case 8:
					setPetAction(3);
				}
			}
			// Checked after the clouds, so when both flags are set the item mapping wins: item n
			// in 0-6 gives action n + 5, for example 2 gives 7.
			if (ThinkBubble.showItems) {
				switch (ThinkBubble.selectedItem) {
				case 0:
					setPetAction(5);
					break;
				case 1:
					setPetAction(6);
					break;
				case 2:
					setPetAction(7);
					break;
				case 3:
					setPetAction(8);
					break;
				case 4:
					setPetAction(9);
					break;
				case 5:
					setPetAction(10);
					break;
				case 6:
					setPetAction(11);
				}
			}
			// With neither bubble shown, the pet falls back to action 0.
			if (!ThinkBubble.showClouds && !ThinkBubble.showItems)
				setPetAction(0);
		}
	}
	
	/**
	 * Parameters after the bitmap are scale, alpha, centre x, centre y, extra x and y offsets,
	 * rotate flag, angle in degrees and mirror flag. A null or recycled bitmap draws nothing.
	 */
	private void drawFrame(Canvas paramCanvas, Paint paramPaint,
			Bitmap paramBitmap, float paramFloat1, int paramInt1,
			float paramFloat2, float paramFloat3, float paramFloat4,
			float paramFloat5, boolean paramBoolean1, int paramInt2,
			boolean paramBoolean2) {
		if ((paramBitmap == null) || (paramBitmap.isRecycled()))
			return;
		int i = paramCanvas.save();
		// The size is halved with integer division: a 101 px wide frame centred at 41.5 starts at
		// x = -8.5, because 101 / 2 is 50.
		paramCanvas.translate(paramFloat2 - paramBitmap.getWidth() / 2
				+ paramFloat4, paramFloat3 - paramBitmap.getHeight() / 2
				+ paramFloat5);
		// Scaling comes after the translate, so it pivots on the bitmap's top-left corner and any
		// scale other than 1 moves the visual centre.
		paramCanvas.scale(paramFloat1, paramFloat1);
		// Rotation pivots on the bitmap's own centre, so it does not move the frame.
		if (paramBoolean1)
			paramCanvas.rotate(paramInt2, paramBitmap.getWidth() * 0.5F,
					paramBitmap.getHeight() * 0.5F);
		if (paramBoolean2) {
			// Shifting by the width before the mirror maps x to width - x, which keeps the flipped
			// image inside its original box.
			paramCanvas.translate(paramBitmap.getWidth(), 0.0F);
			paramCanvas.concat(this.flipMatrix);
		}
		// Alpha is clamped to 0-255; for example 300 becomes 255 and -5 becomes 0.
		if (paramInt1 < 0)
			paramPaint.setAlpha(0);
		else if (paramInt1 > 255)
			paramPaint.setAlpha(255);
		else
			paramPaint.setAlpha(paramInt1);
		paramCanvas.drawBitmap(paramBitmap, 0.0F, 0.0F, paramPaint);
		// The paint is shared across all frames, so its alpha goes back to opaque. restoreToCount
		// then undoes the translate, scale, rotate and mirror together.
		paramPaint.setAlpha(255);
		paramCanvas.restoreToCount(i);
	}

	public void setHandler(Handler paramHandler) {
		this.handler = paramHandler;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean bool = false;
		// Touches are handled only when StatusFlags reports not encrypted or debug mode is on, the
		// same gate the draw thread uses for the pet; otherwise the method returns false and the
		// event is not consumed.
		if (!StatusFlags.getInstance(GameHelper.getContext()).getEncrypted() || SceneUtils.isDebugMode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each gesture starts from a cleared tracker and fresh state; clear() also drops
				// samples left by a gesture that did not end with up or cancel.
				this.initVelocityTracker(event);
	            this.velocityTracker.clear();
	            this.touchCancelled = false;
	            this.resetTouchState();
	            this.downRawX = event.getRawX();
				this.downRawY = event.getRawY();
				if (velocityTracker != null) {
		            float oldX = event.getX();
		            float oldY = event.getY();
		            // The tracker gets raw screen coordinates, so velocity does not depend on
		            // where this view sits; the local position is restored before
		            // super.onTouchEvent sees the event.
		            event.setLocation(this.downRawX, this.downRawY);
		            velocityTracker.addMovement(event);
		            event.setLocation(oldX, oldY);
		        }
	            // The view size is taken per gesture and used to centre the view under the finger
	            // in the posted positions.
	            viewWidth = this.getWidth();
	            viewHeight = this.getHeight();
	            downTime = System.currentTimeMillis();
	            // what=0 is posted at once on every press, before a tap or drag can be told apart.
	            handler.sendEmptyMessage(0);
				break;
			case MotionEvent.ACTION_MOVE:
				if(!this.touchCancelled)
				{
					// Any move removes a pending delayed single click, so a new touch that moves
					// within 250 ms of a tap stops that click from firing.
					handler.removeMessages(2);
					this.moveRawX = event.getRawX();
					this.moveRawY = event.getRawY();
					
					if (velocityTracker != null) {
			            float oldX = event.getX();
			            float oldY = event.getY();
			            event.setLocation(this.moveRawX, this.moveRawY);
			            velocityTracker.addMovement(event);
			            event.setLocation(oldX, oldY);
			        }
					
					// A drag begins once the finger is more than 20 px from the down point on
					// either axis; each such move then posts what=4 with the top-left that centres
					// the view under the finger. Example: finger at (540, 900), a 200 x 200 view
					// and no offset give (440, 800).
					if (!moveHandled && ((Math.abs(moveRawX - downRawX) > 20) || (Math.abs(moveRawY - downRawY) > 20))) {
						tapCandidate = false;
						dragStarted = true;
			            Message msg = Message.obtain();
			            msg.what = 4;
			            msg.arg1 = (int) moveRawX - viewWidth / 2;
						msg.arg2 =  (int) moveRawY	- viewHeight / 2 - statusBarOffset;
			            
						if (handler != null) {
			                handler.sendMessage(msg);
			            }
			            // Highlights the bottom button under the finger while dragging.
			            updateButtons(this.moveRawX, this.moveRawY);
					}
					
				}else
				{
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(this.touchCancelled)
				{
					this.touchCancelled = false;
					return false;
				}
				this.upRawX = event.getRawX();
				this.upRawY = event.getRawY();
				if (velocityTracker != null) {
		            float oldX = event.getX();
		            float oldY = event.getY();
		            event.setLocation(this.upRawX, this.upRawY);
		            velocityTracker.addMovement(event);
		            event.setLocation(oldX, oldY);
		        }
				upTime = System.currentTimeMillis();
				// A cancel still reports velocity, the drag end and what=1, but it cannot count as
				// a tap and a cancelled drag always drops as code 5.
				boolean cancelled = event.getAction() == MotionEvent.ACTION_CANCEL;
				
				
				// A tap is an up within 500 ms of down that moved under 20 px on both axes. The
				// first tap schedules what=2 for 250 ms later; a tap within 250 ms of the previous
				// release, while that click is pending, removes it and posts what=3. Example: taps
				// released at 1000 and 1180 ms give one what=3 and no what=2.
				if (!cancelled && upTime - downTime < 500 && Math.abs(upRawX - downRawX) < 20 && Math.abs(upRawY - downRawY) < 20) {
					if ((upTime - lastClickTime > 250) || (!clickPending)) {
						clickPending = true;
						handler.sendEmptyMessageDelayed(2, 250);
					} else {
						clickPending = false;
						handler.removeMessages(2);
						handler.sendEmptyMessage(3);
					}
				}
				int velocity[] = new int[2];
				if (velocityTracker == null) {
		            velocity[0] = 0;
		            velocity[1] = 0;
		        } else {
		            // Units of 1000 give pixels per second, capped at maxVelocity; the pair {vx,
		            // vy} travels in the drop message.
		            velocityTracker.computeCurrentVelocity(1000, maxVelocity);
		            velocity[0] = (int) velocityTracker.getXVelocity();
		            velocity[1] = (int) velocityTracker.getYVelocity();
		        }
				
				if(this.dragStarted)
				{
					Message msg = Message.obtain();
							
					// The drop zone is the strip below bottomLimit, split into thirds of the
					// screen width. Left gives 7, middle 8 and right 9, and a drop above the strip
					// or a cancelled drag gives 5. With a 1080 px width the splits fall at 360 and 720. These are the
					// same zones updateButtons highlights during the drag.
					if (!cancelled && upRawY >= bottomLimit) {
						if (upRawX < (screenWidth / 3)) {
							msg.what = 7;
						} else if ((screenWidth / 3 <= upRawX)
								&& (upRawX <= (screenWidth
										* 2 / 3))) {
							msg.what = 8;
						} else {
							msg.what = 9;
						}
					} else {
						msg.what = 5;
					}
					// The drop position uses the same centring as the move messages, so the
					// handler receives consistent top-left values.
					msg.arg1 = (int) upRawX - viewWidth / 2;
					msg.arg2 = (int) upRawY - viewHeight / 2 - statusBarOffset;
					msg.obj = velocity;
					if (handler != null) {
						handler.sendMessage(msg);
					}
					petDragging = false;
					this.dragStarted = false;
				}
				// Updated on every release, tap or not, so the double-tap window is measured from
				// the last up of any kind.
				lastClickTime = upTime;
				// what=1 is posted on every handled up or cancel, after any drop message.
				handler.sendEmptyMessage(1);
				// The tracker is recycled here, and the next down obtains a new one.
				this.recycleVelocityTracker();
				break;
			}
			bool = super.onTouchEvent(event);
		}
		return bool;
	}
	
	public static boolean petDragging = false;
	/**
	 * Highlights exactly one of the three ShortcutActivity buttons while the finger is in the
	 * bottom strip, and shows all three normal above it. It reads moveRawX and moveRawY, which the
	 * caller sets to the same values it passes. Integer thirds set the bounds, so x exactly at
	 * screenWidth / 3 counts as the middle zone, and an x beyond screenWidth matches no zone and
	 * leaves the backgrounds as they were.
	 */
	private void updateButtons(float x, float y) {
		if (moveRawY >= bottomLimit) {
			// 按在exit范围
			if (moveRawX < screenWidth / 3) {
				if (ShortcutActivity.getExitView() != null) {
					ShortcutActivity.getExitView().setBackgroundResource(
							R.drawable.button_blue_pressed);
				}
				if (ShortcutActivity.getHomeView() != null) {
					ShortcutActivity.getHomeView().setBackgroundResource(
							R.drawable.button_red);
				}
				if (ShortcutActivity.getHideView() != null) {
					ShortcutActivity.getHideView().setBackgroundResource(
							R.drawable.button_blue);
				}
			}// 按在home范围
			else if ((screenWidth / 3 <= moveRawX)
					&& (moveRawX <= screenWidth * 2 / 3)) {
				if (ShortcutActivity.getExitView() != null) {
					ShortcutActivity.getExitView().setBackgroundResource(
							R.drawable.button_blue);
				}
				if (ShortcutActivity.getHomeView() != null) {
					ShortcutActivity.getHomeView().setBackgroundResource(
							R.drawable.button_red_pressed);
				}
				if (ShortcutActivity.getHideView() != null) {
					ShortcutActivity.getHideView().setBackgroundResource(
							R.drawable.button_blue);
				}
			}// 按在hide范围
			else if (screenWidth * 2 / 3 <= moveRawX && moveRawX <= screenWidth) {
				if (ShortcutActivity.getExitView() != null) {
					ShortcutActivity.getExitView().setBackgroundResource(
							R.drawable.button_blue);
				}
				if (ShortcutActivity.getHomeView() != null) {
					ShortcutActivity.getHomeView().setBackgroundResource(
							R.drawable.button_red);
				}
				if (ShortcutActivity.getHideView() != null) {
					ShortcutActivity.getHideView().setBackgroundResource(
							R.drawable.button_blue_pressed);
				}
			}
		}// 高于切换区域
		else {
			if (ShortcutActivity.getExitView() != null) {
				ShortcutActivity.getExitView().setBackgroundResource(
						R.drawable.button_blue);
			}
			if (ShortcutActivity.getHomeView() != null) {
				ShortcutActivity.getHomeView().setBackgroundResource(
						R.drawable.button_red);
			}
			if (ShortcutActivity.getHideView() != null) {
				ShortcutActivity.getHideView().setBackgroundResource(
						R.drawable.button_blue);
			}
		}
	}

	/**
	 * Runs on every down; tapCandidate starts true and is cleared once the move threshold is
	 * crossed.
	 */
	private void resetTouchState() {
        this.downTime = 0L;
        this.upTime = 0L;
        this.pressed = false;
        this.tapCandidate = true;
        this.moveHandled = false;
        this.dragStarted = false;
    }
    /**
     * Reuses a live tracker; usually none exists here, because up and cancel recycle it.
     */
    private void initVelocityTracker(MotionEvent ev) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }
    /**
     * 释放VelocityTracker
     */
    private void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }
	/**
	 * Forwards to PetAnimator.setState, which ignores a code equal to the current one.
	 */
	public void setPetAction(int paramInt) {
		if (this.petAnimator != null)
			this.petAnimator.setState(paramInt);
	}

	/**
	 * Only a change of side resets the idle and middle cycles and reruns layout, so setting the
	 * same type again does not restart the animation.
	 */
	public void setSidePetLocationType(int paramInt) {
		if (this.petLocationType != paramInt) {
			this.petLocationType = paramInt;
			this.petAnimator.resetIdleTick();
			this.petAnimator.resetMiddleTick();
			this.petAnimator.layout();
		}
	}

	/**
	 * Holds the pet bitmaps and a frame and tick pair for each animation. Each pair advances once
	 * per draw call of its animation, and an action change resets only the pairs of the action
	 * being entered.
	 */
	class PetAnimator {
		private float petHeight;
		private float petWidth;
		private Bitmap[] idleBitmaps;
		private Bitmap[] exitBitmaps;
		private Bitmap[] middleBitmaps;
		private Bitmap[] hungryBitmaps;
		private Bitmap[] dirtyBitmaps;
		private Bitmap[] sickBitmaps;
		private Bitmap[] thinkCloudBitmaps;
		private Bitmap[] thinkActionBitmaps;
		private int idleFrame;
		private int idleTick;
		private int middleFrame;
		private int middleTick;
		private int hungryFrame;
		private int hungryTick;
		private int dirtyFrame;
		private int dirtyTick;
		private int sickFrame;
		private int sickTick;
		private int cloudFrame;
		private int cloudTick;
		private float[] position = new float[2];
		private final float[] anchorRatio = { 0.5F, 0.45f };
		private final String[] idleFrameNames = { "side_pet_1n_1",
				"side_pet_1n_2" };
		private final String[] middleFrameNames = { "side_pet_middle_1",
				"side_pet_middle_2" };
		/**
		 * Index order is play order: frames 1-3 play twice and then frame 4, a 7-frame loop; the
		 * dirty and sick lists follow the same pattern.
		 */
		private final String[] hungryFrameNames = { "side_pet_hungry_1",
				"side_pet_hungry_2", "side_pet_hungry_3", "side_pet_hungry_1",
				"side_pet_hungry_2", "side_pet_hungry_3", "side_pet_hungry_4" };
		private final String[] dirtyFrameNames = { "side_pet_dirty_1",
				"side_pet_dirty_2", "side_pet_dirty_3", "side_pet_dirty_1",
				"side_pet_dirty_2", "side_pet_dirty_3", "side_pet_dirty_4" };
		private final String[] sickFrameNames = { "side_pet_sick_1",
				"side_pet_sick_2", "side_pet_sick_3", "side_pet_sick_1",
				"side_pet_sick_2", "side_pet_sick_3", "side_pet_sick_4" };
		/**
		 * Five cloud frames: the first two play once and the last three repeat, see advanceCloud.
		 */
		private final String[] thinkCloudFrameNames = {
				"side_pet_think_cloud_1", "side_pet_think_cloud_2",
				"side_pet_think_cloud_3", "side_pet_think_cloud_4",
				"side_pet_think_cloud_5" };
		/**
		 * Entry k is drawn as the item icon for action k + 5.
		 */
		private final String[] thinkActionFrameNames = {
				"side_pet_think_cookie", "side_pet_think_milk",
				"side_pet_think_bathe", "side_pet_think_sweep",
				"side_pet_think_touch", "side_pet_think_game_whac_a_mole",
				"side_pet_think_game_taptap", "side_pet_think_pill",
				"side_pet_think_injection" };

		public PetAnimator() {
			loadBitmaps();
			layout();
		}

		/**
		 * Sets petWidth and petHeight, which drawState passes to drawFrame as the centre point.
		 * Sides 0 and 1 use 83 x 120 without an item bubble and 150 x 150 with one; side 2 uses
		 * 200 x 200; any other type uses 83 x 120. After sizeRatio, side 0 without items gives
		 * (41.5, 60). It reads ThinkBubble.showItems, so it runs again when the pet enters or
		 * leaves the think states.
		 */
		public void layout() {
			int height = 120;
			int width = 150;
			
			this.position[0] = (GameHelper.designWidth * this.anchorRatio[0]);
			this.position[1] = (GameHelper.screenHeight * this.anchorRatio[1]);
			switch (petLocationType) {
			case 0:
			case 1:
				if (!ThinkBubble.showItems) {
					width = 83;
					break;
				}
				height = 150;
				break;
			case 2:
				width = 200;
				height = 200;
				break;
			default:
				width = 83;
				break;
			}
			this.petWidth = (width * sizeRatio[0]);
			this.petHeight = (height * sizeRatio[1]);
		}

		/**
		 * If the cache is null, every array stays null. Each loop count must match its name list,
		 * for example 7 for the hungry, dirty and sick lists; a larger count would index past the
		 * names.
		 */
		private void loadBitmaps() {
			RawBitmapCache localRawBitmapCache = RawBitmapCache
					.getInstance(GameHelper.getContext());
			if (localRawBitmapCache != null) {
				this.idleBitmaps = new Bitmap[2];
				for (int i = 0; i < 2; i++) {
					this.idleBitmaps[i] = localRawBitmapCache
							.getBitmap(this.idleFrameNames[i]);
				}
				this.middleBitmaps = new Bitmap[2];
				for (int i = 0; i < 2; i++) {
					this.middleBitmaps[i] = localRawBitmapCache
							.getBitmap(this.middleFrameNames[i]);
				}
				this.hungryBitmaps = new Bitmap[7];
				for (int i = 0; i < 7; i++) {
					this.hungryBitmaps[i] = localRawBitmapCache
							.getBitmap(this.hungryFrameNames[i]);
				}
				this.dirtyBitmaps = new Bitmap[7];
				for (int i = 0; i < 7; i++) {
					this.dirtyBitmaps[i] = localRawBitmapCache
							.getBitmap(this.dirtyFrameNames[i]);
				}
				this.sickBitmaps = new Bitmap[7];
				for (int i = 0; i < 7; i++) {
					this.sickBitmaps[i] = localRawBitmapCache
							.getBitmap(this.sickFrameNames[i]);
				}
				this.thinkCloudBitmaps = new Bitmap[5];
				for (int i = 0; i < 5; i++) {
					this.thinkCloudBitmaps[i] = localRawBitmapCache
							.getBitmap(this.thinkCloudFrameNames[i]);
				}
				this.thinkActionBitmaps = new Bitmap[9];
				for (int i = 0; i < 9; i++) {
					this.thinkActionBitmaps[i] = localRawBitmapCache
							.getBitmap(this.thinkActionFrameNames[i]);
				}
				this.exitBitmaps = new Bitmap[2];
				for (int i = 0; i < 2; i++)
					this.exitBitmaps[i] = localRawBitmapCache
							.getBitmap(SideSurfaceView.exitButtonNames[i]);
			}
		}

		private void resetIdleTick() {
			this.idleFrame = 0;
			this.idleTick = 0;
		}

		private void resetMiddleTick() {
			this.middleFrame = 0;
			this.middleTick = 0;
		}

		private void resetHungryTick() {
			this.hungryFrame = 0;
			this.hungryTick = 0;
		}

		private void resetDirtyTick() {
			this.dirtyFrame = 0;
			this.dirtyTick = 0;
		}

		private void resetSickTick() {
			this.sickFrame = 0;
			this.sickTick = 0;
		}

		private void resetCloudTick() {
			this.cloudFrame = 0;
			this.cloudTick = 0;
		}

		/**
		 * True when moving between the plain group 0-3 and the think group 5-11 in either
		 * direction, for example 1 to 7 or 9 to 0; moves within a group, or to or from 4, give
		 * false.
		 */
		private boolean isTransitionPair(int paramInt1, int paramInt2) {
			if (((paramInt1 == 0) || (paramInt1 == 1) || (paramInt1 == 2) || (paramInt1 == 3))
					&& ((paramInt2 == 5) || (paramInt2 == 6) || (paramInt2 == 7)
							|| (paramInt2 == 8) || (paramInt2 == 9) || (paramInt2 == 10)
							|| (paramInt2 == 11))) {
				return true;
			} else if (((paramInt2 == 0) || (paramInt2 == 1) || (paramInt2 == 2) || (paramInt2 == 3))
					&& ((paramInt1 == 5) || (paramInt1 == 6) || (paramInt1 == 7)
							|| (paramInt1 == 8) || (paramInt1 == 9) || (paramInt1 == 10)
							|| (paramInt1 == 11))) {
				return true;
			} else {
				return false;
			}
		}

		public void setState(int paramInt) {
			if (SideSurfaceView.this.petAction != paramInt) {
				// Crossing groups posts what=6 carrying the current side and reruns layout,
				// because the size depends on ThinkBubble.showItems.
				if (isTransitionPair(SideSurfaceView.this.petAction, paramInt)) {
					Message msg = new Message();
					msg.what = 6;
					msg.arg1 = petLocationType;
					handler.sendMessage(msg);
					this.layout();
				}
				// Resets the counters of the entered animation so it starts from its first frame;
				// think states also restart the cloud and idle cycles.
				switch (paramInt) {
				case 0:
					resetIdleTick();
					resetMiddleTick();
					break;
				case 1:
					resetHungryTick();
					break;
				case 2:
					resetDirtyTick();
					break;
				case 3:
					resetSickTick();
					break;
				case 5:
					resetCloudTick();
					resetIdleTick();
					break;
				case 6:
					resetCloudTick();
					resetIdleTick();
					break;
				case 7:
					resetCloudTick();
					resetIdleTick();
					break;
				case 8:
					resetCloudTick();
					resetIdleTick();
					break;
				case 9:
					resetCloudTick();
					resetIdleTick();
					break;
				case 10:
					resetCloudTick();
					resetIdleTick();
					break;
				case 11:
					resetCloudTick();
					resetIdleTick();
					break;
				}
				// Stored on the outer view, where drawState reads it on the draw thread.
				SideSurfaceView.this.petAction = paramInt;
			}
		}

		/**
		 * Branches on side first, then on action; each call advances one step of every animation
		 * it draws, so animation speed follows the draw loop rate.
		 */
		public void drawState(Camera paramCamera, Matrix paramMatrix,
				Canvas paramCanvas, Paint paramPaint, int paramInt) {
			switch (petLocationType) {
			case 0:
			case 1:
				// offsets and mirroring depend on which side the pet sits
				float f1 = 0.39F * this.idleBitmaps[0].getWidth() * (petLocationType == 1 ? -1 : 1);
				// Offsets scale with idle frame 0. For a 100 x 100 frame on side 0, x shifts by
				// +39 for the pet, -30 for the cloud and -35 for the icon, and the cloud and icon
				// rise by 30 and 35; side 1 reverses each x sign and mirrors the bitmaps.
				float f2 = 0.3F * this.idleBitmaps[0].getWidth() * (petLocationType == 1 ? 1 : -1);
				float f3 = -0.3F * this.idleBitmaps[0].getHeight();
				float f4 = 0.35F * this.idleBitmaps[0].getWidth() * (petLocationType == 1 ? 1 : -1);
				float f5 = -0.35F * this.idleBitmaps[0].getHeight();
				boolean isFlip = petLocationType == 1;
				switch (petAction) {
				// Plain states draw one frame at the centre with no offset.
				case 0:
					this.advanceIdle();
					drawFrame(paramCanvas, paramPaint,
							this.idleBitmaps[this.idleFrame], 1.0F, 255, this.petWidth,
							this.petHeight, 0.0F, 0.0F, false, 0, isFlip);
					break;
				case 1:
					this.advanceHungry();
					drawFrame(paramCanvas, paramPaint,
							this.hungryBitmaps[this.hungryFrame], 1.0F, 255,
							this.petWidth, this.petHeight, 0.0F, 0.0F, false,
							0, isFlip);
					break;
				case 2:
					this.advanceDirty();
					drawFrame(paramCanvas, paramPaint,
							this.dirtyBitmaps[this.dirtyFrame], 1.0F, 255,
							this.petWidth, this.petHeight, 0.0F, 0.0F, false,
							0, isFlip);
					break;
				case 3:
					this.advanceSick();
					drawFrame(paramCanvas, paramPaint,
							this.sickBitmaps[this.sickFrame], 1.0F, 255,
							this.petWidth, this.petHeight, 0.0F, 0.0F, false,
							0, isFlip);
					break;
				// Think states draw the shifted pet and then the cloud; the item icon appears only
				// once the cloud reaches frame 2 (length - 3), and before that the method returns
				// early.
				case 5:
					this.advanceIdle();
					drawFrame(paramCanvas, paramPaint,
							this.idleBitmaps[this.idleFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f1, 0.0F, false, 0,
							isFlip);
					advanceCloud();
					drawFrame(paramCanvas, paramPaint,
							this.thinkCloudBitmaps[this.cloudFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f2, f3, false, 0, isFlip);
					if (this.cloudFrame < this.thinkCloudBitmaps.length - 3) {
						return;
					}
					drawFrame(paramCanvas, paramPaint,
							this.thinkActionBitmaps[0], 1.0F, 255,
							this.petWidth, this.petHeight, f4, f5, false, 0, isFlip);
					break;
				case 6:
					this.advanceIdle();
					drawFrame(paramCanvas, paramPaint,
							this.idleBitmaps[this.idleFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f1, 0.0F, false, 0,
							isFlip);
					advanceCloud();
					drawFrame(paramCanvas, paramPaint,
							this.thinkCloudBitmaps[this.cloudFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f2, f3, false, 0, isFlip);
					if (this.cloudFrame < this.thinkCloudBitmaps.length - 3) {
						return;
					}
					drawFrame(paramCanvas, paramPaint,
							this.thinkActionBitmaps[1], 1.0F, 255,
							this.petWidth, this.petHeight, f4, f5, false, 0, isFlip);
					break;
				case 7:
					this.advanceIdle();
					drawFrame(paramCanvas, paramPaint,
							this.idleBitmaps[this.idleFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f1, 0.0F, false, 0,
							isFlip);
					advanceCloud();
					drawFrame(paramCanvas, paramPaint,
							this.thinkCloudBitmaps[this.cloudFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f2, f3, false, 0, isFlip);
					if (this.cloudFrame < this.thinkCloudBitmaps.length - 3) {
						return;
					}
					drawFrame(paramCanvas, paramPaint,
							this.thinkActionBitmaps[2], 1.0F, 255,
							this.petWidth, this.petHeight, f4, f5, false, 0, isFlip);
					break;
				case 8:
					this.advanceIdle();
					drawFrame(paramCanvas, paramPaint,
							this.idleBitmaps[this.idleFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f1, 0.0F, false, 0,
							isFlip);
					advanceCloud();
					drawFrame(paramCanvas, paramPaint,
							this.thinkCloudBitmaps[this.cloudFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f2, f3, false, 0, isFlip);
					if (this.cloudFrame < this.thinkCloudBitmaps.length - 3) {
						return;
					}
					drawFrame(paramCanvas, paramPaint,
							this.thinkActionBitmaps[3], 1.0F, 255,
							this.petWidth, this.petHeight, f4, f5, false, 0, isFlip);
					break;
				case 9:
					this.advanceIdle();
					drawFrame(paramCanvas, paramPaint,
							this.idleBitmaps[this.idleFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f1, 0.0F, false, 0,
							isFlip);
					advanceCloud();
					drawFrame(paramCanvas, paramPaint,
							this.thinkCloudBitmaps[this.cloudFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f2, f3, false, 0, isFlip);
					if (this.cloudFrame < this.thinkCloudBitmaps.length - 3) {
						return;
					}
					drawFrame(paramCanvas, paramPaint,
							this.thinkActionBitmaps[4], 1.0F, 255,
							this.petWidth, this.petHeight, f4, f5, false, 0, isFlip);
					break;
				case 10:
					this.advanceIdle();
					drawFrame(paramCanvas, paramPaint,
							this.idleBitmaps[this.idleFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f1, 0.0F, false, 0,
							isFlip);
					advanceCloud();
					drawFrame(paramCanvas, paramPaint,
							this.thinkCloudBitmaps[this.cloudFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f2, f3, false, 0, isFlip);
					if (this.cloudFrame < this.thinkCloudBitmaps.length - 3) {
						return;
					}
					drawFrame(paramCanvas, paramPaint,
							this.thinkActionBitmaps[5], 1.0F, 255,
							this.petWidth, this.petHeight, f4, f5, false, 0, isFlip);
					break;
				case 11:
					this.advanceIdle();
					drawFrame(paramCanvas, paramPaint,
							this.idleBitmaps[this.idleFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f1, 0.0F, false, 0,
							isFlip);
					advanceCloud();
					drawFrame(paramCanvas, paramPaint,
							this.thinkCloudBitmaps[this.cloudFrame], 1.0F, 255,
							this.petWidth, this.petHeight, f2, f3, false, 0, isFlip);
					if (this.cloudFrame < this.thinkCloudBitmaps.length - 3) {
						return;
					}
					drawFrame(paramCanvas, paramPaint,
							this.thinkActionBitmaps[6], 1.0F, 255,
							this.petWidth, this.petHeight, f4, f5, false, 0, isFlip);
					break;
				// Action 4 draws nothing on the sides.
				case 4:
				}
				break;
			// Side 2 always plays the middle loop unmirrored, whatever the action.
			case 2:
				advanceMiddle();
				drawFrame(paramCanvas, paramPaint,
						this.middleBitmaps[this.middleFrame], 1.0F, 255,
						this.petWidth, this.petHeight, 0.0F, 0.0F, false, 0,
						false);
				break;
			}
		}
		
		/**
		 * Frame 0 is held until the tick passes 20 and frame 1 only until it passes 1, so each
		 * cycle draws frame 0 21 times and frame 1 twice, at least 2.1 s and 0.2 s with the 100 ms
		 * sleep.
		 */
		private void advanceIdle() {
			this.idleTick++;
			if (this.idleFrame == 0) {
				if (this.idleTick > 20) {
					this.idleTick = 0;
					this.idleFrame = (1 + this.idleFrame);
					if (this.idleFrame >= this.idleBitmaps.length)
						this.idleFrame = 0;
				}
			} else if (this.idleTick > 1) {
				this.idleTick = 0;
				this.idleFrame = (1 + this.idleFrame);
				if (this.idleFrame >= this.idleBitmaps.length)
					this.idleFrame = 0;
			}
		}

		/**
		 * Every third call moves to the next frame and wraps to 0; the hungry, dirty and sick
		 * loops use the same rate, so a 7-frame loop lasts 21 calls.
		 */
		private void advanceMiddle() {
			this.middleTick = (1 + this.middleTick);
			if (this.middleTick > 2) {
				this.middleTick = 0;
				this.middleFrame = (1 + this.middleFrame);
				if (this.middleFrame >= this.middleBitmaps.length)
					this.middleFrame = 0;
			}
		}

		private void advanceHungry() {
			this.hungryTick = (1 + this.hungryTick);
			if (this.hungryTick > 2) {
				this.hungryTick = 0;
				this.hungryFrame = (1 + this.hungryFrame);
				if (this.hungryFrame >= this.hungryBitmaps.length)
					this.hungryFrame = 0;
			}
		}

		private void advanceDirty() {
			this.dirtyTick = (1 + this.dirtyTick);
			if (this.dirtyTick > 2) {
				this.dirtyTick = 0;
				this.dirtyFrame = (1 + this.dirtyFrame);
				if (this.dirtyFrame >= this.dirtyBitmaps.length)
					this.dirtyFrame = 0;
			}
		}

		private void advanceSick() {
			this.sickTick = (1 + this.sickTick);
			if (this.sickTick > 2) {
				this.sickTick = 0;
				this.sickFrame = (1 + this.sickFrame);
				if (this.sickFrame >= this.sickBitmaps.length)
					this.sickFrame = 0;
			}
		}

		/**
		 * Every fifth call moves on, and past the end the frame wraps to length - 3. With five
		 * frames the order is 0, 1, 2, 3, 4, 2, 3, 4 and so on.
		 */
		private void advanceCloud() {
			this.cloudTick = (1 + this.cloudTick);
			if (this.cloudTick > 4) {
				this.cloudTick = 0;
				this.cloudFrame = (1 + this.cloudFrame);
				if (this.cloudFrame >= this.thinkCloudBitmaps.length)
					this.cloudFrame = (-3 + this.thinkCloudBitmaps.length);
			}
		}

		/**
		 * Called by drawPet once per frame with the shared camera, flip matrix and paint.
		 */
		public void draw(Camera paramCamera, Matrix paramMatrix,
				Canvas paramCanvas, Paint paramPaint) {
			drawState(paramCamera, paramMatrix, paramCanvas, paramPaint,
					SideSurfaceView.this.petAction);
		}
	}

	/**
	 * Redraws the surface fewer than ten times a second until running is cleared or another thread
	 * replaces it.
	 */
	public class DrawThread extends Thread {
		public DrawThread(String name) {
			super(name);
		}

		@SuppressLint("WrongCall")
		public void run() {
			try {
				while (true) {
					// The identity check ends an old thread once startDrawThread has replaced it,
					// even though running was set true again.
					if ((interrupted()) || (!SideSurfaceView.this.running)
							|| (SideSurfaceView.this.drawThread != this))
						break;
					// While paused nothing is locked or posted, but the loop still sleeps and
					// checks its exit conditions.
					if (!SideSurfaceView.this.paused) {
						Canvas localCanvas = null;
						try {
							localCanvas = SideSurfaceView.this.surfaceHolder
									.lockCanvas();
							synchronized (SideSurfaceView.this.surfaceHolder) {
								localCanvas.save();
								// uniformScale applies to every coordinate drawn below, including
								// the centre from layout.
								localCanvas.scale(GameHelper.uniformScale,
										GameHelper.uniformScale);
								// Clears to fully transparent each frame, so pixels from the
								// previous frame do not stay on the transparent surface.
								localCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
								// Same gate as onTouchEvent: when StatusFlags reports encrypted
								// and debug mode is off, the frame is posted cleared and empty.
								if (StatusFlags.getInstance(GameHelper.getContext()).getEncrypted()) {
									if(SceneUtils.isDebugMode){
										drawPet(SideSurfaceView.this.camera,
												SideSurfaceView.this.flipMatrix, localCanvas,
												SideSurfaceView.this.paint);
									}
								} else {
									drawPet(SideSurfaceView.this.camera,
											SideSurfaceView.this.flipMatrix, localCanvas,
											SideSurfaceView.this.paint);
								}

								localCanvas.restore();
							}
						} catch (Exception frameException) {
							// a failed frame is skipped, drawing goes on
						} finally {
							// Only a canvas that was actually locked is posted, so the surface is
							// unlocked even when drawing threw.
							if (localCanvas != null)
								SideSurfaceView.this.surfaceHolder
										.unlockCanvasAndPost(localCanvas);
						}
					}
					// The sleep comes after each pass, so the rate stays below 10 frames a second;
					// an interrupt during it ends the loop through the outer catch.
					Thread.sleep(100L);
				}
			} catch (Exception localException) {
			}
			// The thread was built with a name only and no Runnable, so Thread.run does nothing
			// here.
			super.run();
		}
	}
}
