package com.sytadex.go.dynamicscreen.egg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.firebasesdk.CrashReporter;

public class TopViewSuspendedService extends Service {
	private WindowManager windowManager;
	private View sideView;
	private static Context appContext;
	private static SidePetHandler messageHandler;
	private WindowManager.LayoutParams layoutParams;
	private BroadcastReceiver screenReceiver;
	private ForegroundCheckThread checkThread;
	private Context self;

	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();		
		
		// Screen metrics must be set before addSideView, which sizes and places the window from
		// uniformScale and the screen size.
		GameHelper.init(appContext);
		GameHelper.updateScreenMetrics(appContext);

		windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Created before addSideView, which hands this handler to the view.
		messageHandler = new SidePetHandler();

		startCheckThread();
		startForegroundNotification();
		addSideView();
		registerScreenReceiver();
		
		this.self = this;

	}
	

	private void startCheckThread() {
		checkThread = new ForegroundCheckThread("check_launcher_foreground_thread");
		checkThread.running = true;
		checkThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void addSideView() {
		layoutParams = new WindowManager.LayoutParams();
		
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.width = (int) (83 * GameHelper.uniformScale);
		layoutParams.height = (int) (120 * GameHelper.uniformScale);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Starts docked at the right edge, halfway down, at a base size of 83x120 scaled by
		// uniformScale.
		layoutParams.x = GameHelper.screenWidth;
		layoutParams.y = GameHelper.screenHeight / 2;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		sideView = new SideSurfaceView(appContext);

		((SideSurfaceView) sideView).setHandler(messageHandler);
		try {
			// A failed addView is reported. The view then has no parent, so later layout updates
			// do nothing.
			windowManager.addView(sideView, layoutParams);
		} catch (Exception e) {
			CrashReporter.report(e);
		}
		// Hidden until a showSidePet broadcast arrives.
		sideView.setVisibility(View.INVISIBLE);	
	}

	private void registerScreenReceiver() {
		// Registers at most once per service instance.
		if (screenReceiver == null) {
			screenReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action != null) {
						if (action.equals(Intent.ACTION_SCREEN_OFF)) {
							if (sideView != null
									&& sideView instanceof SideSurfaceView) {
								((SideSurfaceView) sideView).pause();
							}
						}
					}
					if (action != null) {
						if (action.equals(Intent.ACTION_SCREEN_ON)) {
							if (sideView != null
									&& sideView instanceof SideSurfaceView) {
								((SideSurfaceView) sideView).resume();
							}
						}
					}
					
					if (action != null) {
						// Senders must use this exact action string.
						if (action.equals("com.sytadex.go.dynamicscreen.eggTopViewSuspendedService.showSidePet")) {
							if(sideView != null){
								sideView.setVisibility(View.VISIBLE);
							}							
						}
					}
					
					if (action != null) {
						if (action.equals("com.sytadex.go.dynamicscreen.eggTopViewSuspendedService.hideSidePet")) {
							if(sideView != null){
								sideView.setVisibility(View.GONE);
							}							
						}
					}
				}
			};

			IntentFilter it = new IntentFilter();

			it.addAction(Intent.ACTION_SCREEN_ON);
			it.addAction(Intent.ACTION_SCREEN_OFF);
			
			it.addAction("com.sytadex.go.dynamicscreen.eggTopViewSuspendedService.showSidePet");
			it.addAction("com.sytadex.go.dynamicscreen.eggTopViewSuspendedService.hideSidePet");

			registerReceiver(screenReceiver, it);
		}

	}

	private void startForegroundNotification() {
		Notification n = new Notification();
		// Priority -2 is applied only where SceneUtils reports JELLY_BEAN_MR2 or later.
		if (SceneUtils.isJellyBeanMr2OrLater) {
			try {
				java.lang.reflect.Field field = n.getClass().getField(
						"priority");
				field.setInt(n, -2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		n.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		try {
			startForeground(1, n);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		GameHelper.updateScreenMetrics(this.getApplicationContext());
		// Both values have already been updated to the new orientation. For example, going from
		// 1080x1920 to 1920x1080 with y=960 gives a ratio of 960/1920=0.5 and a new y of 540.
		float ratioY = (float) layoutParams.y / GameHelper.screenWidth;
		layoutParams.y = (int) (ratioY * GameHelper.screenHeight);

		// Docks at the left edge (type 1) when x is below half the new height, otherwise at the
		// right edge (type 0).
		if (layoutParams.x < (GameHelper.screenHeight / 2)) {
			layoutParams.x = (int) 0;
			updateSideLayout(1, false);
		} else {
			layoutParams.x = GameHelper.screenWidth;
			updateSideLayout(0, false);
		}

	}

	public void onDestroy() {
		// The view is taken off the window before it is released.
		removeSideView();		
		
		if (sideView != null && sideView instanceof SideSurfaceView) {
			((SideSurfaceView) sideView).release();
			sideView = null;
		}
		
		if (screenReceiver != null) {
			unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}

		if (checkThread != null) {
			checkThread.running = false;
			checkThread = null;
		}

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A one-shot flag: it is cleared before MainActivity is relaunched.
		if (UtilsPreferences.getInstance().getBoolean("key_kill_progress", false)) {
			UtilsPreferences.getInstance().setBoolean("key_kill_progress", false);
			MainActivity.launch(GameHelper.getContext());
		}
		// The service is sticky only while an ad is showing.
		return !SceneUtils.isAdShowing ? START_NOT_STICKY : START_STICKY;
	}

	private void removeSideView() {
		try {
			if (sideView != null && sideView.getParent() != null) {
				WindowManager wm = (WindowManager) appContext
						.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(sideView);
			}
		} catch (Exception e) {		
		}
	}

	// location types: 0 docked at the right edge, 1 docked at the left edge, 2 free on the screen
	private void updateSideLayout(int sidePetType, boolean animation) {
		if (windowManager == null || sideView == null || layoutParams == null) {
			return;
		}
		ViewParent p = sideView.getParent();
		try {
			if (p != null) {
				switch (sidePetType) {
				case 0:
					int width = ThinkBubble.showItems ? 150 : 83;
					int height = ThinkBubble.showItems ? 150 : 120;
					layoutParams.width = (int) (width * GameHelper.uniformScale);
					layoutParams.height = (int) (height * GameHelper.uniformScale);

					break;
				case 1:
					width = ThinkBubble.showItems ? 150 : 83;
					height = ThinkBubble.showItems ? 150 : 120;
					layoutParams.width = (int) (width * GameHelper.uniformScale);
					layoutParams.height = (int) (height * GameHelper.uniformScale);
					break;
				case 2:
					width = 200;
					height = 200;
					layoutParams.width = (int) (width * GameHelper.uniformScale);
					layoutParams.height = (int) (height * GameHelper.uniformScale);
					// Centres the enlarged window on the given point. With uniformScale 1.5, the
					// width becomes 300 and x=500 moves to 350.
					if (animation) {
						layoutParams.x = layoutParams.x - layoutParams.width
								/ 2;
						layoutParams.y = layoutParams.y - layoutParams.height
								/ 2;
					}
					break;
				default:
					break;
				}
				((SideSurfaceView) sideView)
						.setSidePetLocationType(sidePetType);

				windowManager.updateViewLayout(sideView, layoutParams);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Same sizes as updateSideLayout, but the location type and position are left unchanged.
	 * Unknown types use 83x120.
	 */
	private void resizeSideView(int sidePetType) {
		if (windowManager == null || sideView == null || layoutParams == null) {
			return;
		}
		ViewParent p = sideView.getParent();
		try {
			if (p != null) {
				int width = 83;
				int height = 120;
				switch (sidePetType) {
				case 0:
					width = ThinkBubble.showItems ? 150 : 83;
					height = ThinkBubble.showItems ? 150 : 120;
					break;
				case 1:
					width = ThinkBubble.showItems ? 150 : 83;
					height = ThinkBubble.showItems ? 150 : 120;
					break;
				case 2:
					width = 200;
					height = 200;
					break;
				}
				layoutParams.width = (int) (width * GameHelper.uniformScale);
				layoutParams.height = (int) (height * GameHelper.uniformScale);
				windowManager.updateViewLayout(sideView, layoutParams);
			}

		} catch (Exception e) {
		}
	}	

	private void exitApp() {

		try {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(R.string.app_name);
			// Stops the pet threads and this service before the process is killed. Any failure
			// along the way is reported instead.
			DynamicScreenApplication.stopPetThreads();
			
			this.stopService(new Intent(this, TopViewSuspendedService.class));
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			CrashReporter.report(e);
		}
	}

	private void openPetMachine() {
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setClass(this, ElectronicPetMachineActivity.class);
		startActivity(i);
	}

	private void stopAndDisable() {
		// Cleared so that onStartCommand no longer returns START_STICKY.
		SceneUtils.isAdShowing = false;
		this.stopService(new Intent(this, TopViewSuspendedService.class));
		StatusFlags.getInstance(getBaseContext()).setServiceEnabled(false);
	}

	class SidePetHandler extends Handler {	
		/**
		 * Ensures ShortcutActivity opens only once per drag. It is reset on every release message
		 * (5, 7, 8, 9).
		 */
		private boolean shortcutPending = true;

		@Override
		public void handleMessage(Message msg) {
			UtilsPreferences wrapper = UtilsPreferences.getInstance();
			switch (msg.what) {
			// resize only
			case 6:
				resizeSideView(msg.arg1);
				break;
			// dragged to a new position
			case 4:
				if (layoutParams != null) {
					layoutParams.x = msg.arg1;
					layoutParams.y = msg.arg2;
					updateSideLayout(2, true);
					if(shortcutPending) {
						Intent intent = new Intent(TopViewSuspendedService.this, ShortcutActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						shortcutPending = false;
					}
				} else {
					// Returns early without calling super.handleMessage.
					return;
				}
				break;
			// released: slide back to the edge
			case 5:
				slideToEdge(msg.arg1, msg.arg2);
				DynamicScreenApplication.getInstance().finishActivities();
				shortcutPending = true;
				break;
			// open the pet machine
			case 2:
				Intent i = new Intent();
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setClass(TopViewSuspendedService.this, ElectronicPetMachineActivity.class);
				startActivity(i);
				break;
			// slide to the edge and quit the app
			case 7:				
				slideToEdge(msg.arg1, msg.arg2);
				DynamicScreenApplication.getInstance().finishActivities();
				exitApp();
				shortcutPending = true;
				wrapper.setBoolean("shortcut_guide", true);
				break;
			// slide to the edge and stop the service
			case 9:
				slideToEdge(msg.arg1, msg.arg2);		
				DynamicScreenApplication.getInstance().finishActivities();
				stopAndDisable();
				shortcutPending = true;
				wrapper.setBoolean("shortcut_guide", true);
				break;
			// slide to the edge and open the pet machine
			case 8:		
				slideToEdge(msg.arg1, msg.arg2);
				DynamicScreenApplication.getInstance().finishActivities();
				openPetMachine();
				wrapper.setBoolean("shortcut_guide", true);
				shortcutPending = true;
				break;

			}
			super.handleMessage(msg);
		}
		
		/**
		 * Runs on this handler after 10 ms, moving 1 px per step inside a single callback. It ends
		 * docked at x=0 as type 1, or at screenWidth as type 0.
		 */
		private void slideToEdge(final float x, final float y){		
			postDelayed(new Runnable(){

				@Override
				public void run() {		
					float to = 0;
					float currentX = x;					

					if (currentX < (GameHelper.screenWidth / 2)) {
						to = 0;								
						
						while (currentX > to){
							currentX -= 1;
							layoutParams.x = (int) currentX;							
							updateSideLayout(2,false);
							
						}
						
						updateSideLayout(1, false);
					
					} else {
						
						
						to = GameHelper.screenWidth; 
						while (currentX < to){
							currentX += 1;
							layoutParams.x = (int) currentX;
							updateSideLayout(2,false);
							
						}
						updateSideLayout(0, false);
						
						
					}

				}
				
			}, 10);		
		}
	}
}
