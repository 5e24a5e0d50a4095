/*
 * Drives the pet game's settings screen. onCreate binds every option row to one shared click
 * listener, and initSettings copies the persisted StatusFlags values into the label and
 * checkboxes. User choices write back to StatusFlags and tell other components through broadcasts
 * or a service restart. Clearing data resets the stores, starts hatching and kills the process.
 * The restore row first goes through Facebook authorization, and a purchase query credits coins
 * through provisionPurchase. A language choice rewrites the application Configuration, saves its
 * index in EggPreferences and relaunches the main activity in a fresh task, while the static
 * sInstance lets closeActivity finish the screen from elsewhere.
 */
package com.sytadex.go.dynamicscreen.egg.setting;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.EPMPululuFamilyMain;
import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.HomeBgBean;
import com.sytadex.go.dynamicscreen.egg.PetNewFoodandCleanStatusBean;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.TopViewSuspendedService;
import com.sytadex.go.dynamicscreen.egg.data.sync.BackupRestoreActivity;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataHelper;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGameDataController;
import com.sytadex.go.dynamicscreen.egg.facebook.FacebookHomeActivity;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.TaskPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.sytadex.go.dynamicscreen.egg.upgrade.ConsumablePayEntrance;
import com.sytadex.go.dynamicscreen.egg.widget.ViewReflectHelper;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.GomoFeedbackActivity;
import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.pay.callback.PatchCodeListener;
import com.orhanobut.logger.d;

import java.util.List;
import java.util.Locale;

/**
 * 设置页面
 */
public class SettingActivity extends Activity {
	private RelativeLayout switchLayout;// 开关布局
	private RelativeLayout notificationLayout;// 宠物通知布局
	private RelativeLayout clearDataLayout;// 清除数据
	private RelativeLayout feedbackLayout;// 反馈布局
	private RelativeLayout integralWallLayout;// 积分墙布局
	private RelativeLayout singleSupplementLayout;//单独补发
	private RelativeLayout backupRestoreLayout;//进入备份恢复界面
	private TextView switchStateText;// 开关
	private CheckBox notificationCheckBox;// 通知开关
	
	private RelativeLayout eventSoundLayout;
	private CheckBox eventSoundCheckBox;
	/**
	 * The screen most recently created. It is set at the end of onCreate and cleared in onDestroy
	 * only while it still points to the instance being destroyed, so an older instance dying after
	 * a newer one was created does not null out the newer reference.
	 */
	private static SettingActivity sInstance;
	
	/**
	 * Built on the first language tap and reused on later taps instead of being rebuilt, so the
	 * preselected index it holds is the one read at that first tap.
	 */
	private AlertDialog.Builder languageDialogBuilder = null;
	/**
	 * The dialog last shown from the builder. languageClickListener dismisses it in every branch,
	 * so it has to be assigned before any choice can arrive.
	 */
	private AlertDialog languageDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity_layout);
		
		// While this screen is in front, the hardware volume keys adjust the notification stream.
		setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
		
		switchLayout = (RelativeLayout) findViewById(R.id.switch_layout);
		notificationLayout = (RelativeLayout) findViewById(R.id.notification_layout);
		clearDataLayout = (RelativeLayout) findViewById(R.id.clear_data_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		integralWallLayout = (RelativeLayout) findViewById(R.id.integral_wall_layout);
		singleSupplementLayout = (RelativeLayout) findViewById(R.id.single_supplement_layout);
		
		eventSoundLayout = (RelativeLayout) findViewById(R.id.event_sound_layout);
		
		switchStateText = (TextView) findViewById(R.id.switch_state_text);
		notificationCheckBox = (CheckBox) findViewById(R.id.notification_checkbox);
		eventSoundCheckBox = (CheckBox) findViewById(R.id.event_sound_checkbox);
		
		switchLayout.setOnClickListener(optionClickListener);
		notificationLayout.setOnClickListener(optionClickListener);
		
		clearDataLayout.setOnClickListener(optionClickListener);
		feedbackLayout.setOnClickListener(optionClickListener);
		integralWallLayout.setOnClickListener(optionClickListener);
		singleSupplementLayout.setOnClickListener(optionClickListener);
		backupRestoreLayout = (RelativeLayout)findViewById(R.id.backup_restore_layout);
		backupRestoreLayout.setOnClickListener(optionClickListener);
		
		eventSoundLayout.setOnClickListener(optionClickListener);
		
		// Must run after every findViewById above, because it writes into switchStateText and both
		// checkboxes.
		initSettings();
		sInstance = this;
	}

	private void initSettings() {		
		// The label has three states. With flag2 off it shows the off text; with flag2 on,
		// getEncrypted chooses between the desktop-only and all-screen texts. These match the
		// three choices of the switch dialog.
		if (StatusFlags.getInstance(getBaseContext()).getFlag2()) {
			if (StatusFlags.getInstance(getBaseContext()).getEncrypted()) {
				switchStateText.setText(R.string.setting_enable_only_on_desktop);
			} else {
				switchStateText.setText(R.string.setting_enable_all_screen);
			}
		} else {
			switchStateText.setText(R.string.setting_off);
		}
		
		notificationCheckBox.setChecked(StatusFlags.getInstance(getBaseContext()).getFlag3());
		// Attached after the setChecked call above, so restoring the initial state does not fire
		// it. Later toggles, including those made by clicking the notification row, do run it.
		notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StatusFlags.getInstance(getBaseContext()).setFlag3(true);
					// Action names are the package prefix joined to a suffix with no separator, so
					// a receiver must match the exact joined string.
					Intent intent = new Intent("com.sytadex.go.dynamicscreen.egg" + "setNotification");
					intent.putExtra("com.sytadex.go.dynamicscreen.egg" +  "Notification.Key.TypeName", 0);
					GameHelper.getContext().sendBroadcast(intent);
				} else {
					StatusFlags.getInstance(getBaseContext()).setFlag3(false);
					boolean is_critical = PetStateStore.getInstance(GameHelper.getContext()).isCritical();
					boolean is_gameover = PetStateStore.getInstance(GameHelper.getContext()).isGameOver();
					// While PetStateStore reports critical or game over, turning notifications off
					// only stores flag3. The cancel broadcast is sent only in the other case.
					if (is_critical == true || is_gameover == true) {
						// do nothing
					} else {
						Intent intent = new Intent("com.sytadex.go.dynamicscreen.egg" + "canalNotification");
						GameHelper.getContext().sendBroadcast(intent);
					}
				}
			}
		});
		
		// Unlike the notification box, this listener is attached before setChecked below. That
		// call fires it only when the stored flag8 is true, and then it writes the same value
		// back.
		eventSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					StatusFlags.getInstance(getBaseContext()).setFlag8(true);
				} else {
					StatusFlags.getInstance(getBaseContext()).setFlag8(false);
				}
			}
		});
		eventSoundCheckBox.setChecked(StatusFlags.getInstance(getBaseContext()).getFlag8());
		
	}
	
	//单独补发成功后需要发放积分
	private void provisionPurchase(OrderInfo info) {
		Log.d("Pululu", "Consumption successful. Provisioning.");
		Log.d("Pululu", "OrderInfo:" + info.toString());
		
		// info and its product id must be non-null, because toString and equals are called on them
		// without checks.
		String productSku = info.getProductId();
		int coins = getCoinsForSku(productSku);
		
		// For example, an order for the _199 SKU adds 25000 through addInterval.
		PetStateStore.getInstance(GameHelper.getContext()).addInterval(coins);
	}

	// Unknown products fall back to the smallest amount
	private int getCoinsForSku(String productSku) {
		// The checks are separate ifs with no else, so a later match would win. Since the SKU
		// strings differ, at most one matches, and any other string keeps 10000.
		int amount = 10000;
		if (productSku.equals("com_sytadex_go_dynamicscreen_egg_099")) {
			amount = 10000;
		}
		if (productSku.equals("com_sytadex_go_dynamicscreen_egg_199")) {
			amount = 25000;
		}
		if (productSku.equals("com_sytadex_go_dynamicscreen_egg_299")) {
			amount = 40000;
		}
		if (productSku.equals("com_sytadex_go_dynamicscreen_egg_399")) {
			amount = 55000;
		}
		return amount;
	}
	
    /**
     * 选项点击监听器
     */
    View.OnClickListener optionClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A single listener serves every option row and dispatches on the clicked view id.
			switch (v.getId()) {
				case R.id.switch_layout: {// 开关布局
					// Judging by the label each case sets, the items from setting_pet_enable are
					// ordered as all-screen, desktop-only, then off.
					new AlertDialog.Builder(SettingActivity.this).setItems(R.array.setting_pet_enable, new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {                                             	
	                    	switch (which) {
	                        	case 0: {
	                        		// The service is stopped and then started again.
	                        		// SceneUtils.isAdShowing is false across the stop and true
	                        		// before the start, and the encrypted flag is written before
	                        		// the restart.
	                        		SceneUtils.isAdShowing = false;
	                        		Intent scrren = new Intent(SettingActivity.this, TopViewSuspendedService.class);
		                    		stopService(scrren);
	                                StatusFlags.getInstance(getBaseContext()).setEncrypted(false);
	                                SceneUtils.isAdShowing = true;
	                                Intent scrren1 = new Intent(SettingActivity.this, TopViewSuspendedService.class);
	                                startService(scrren1);
	                                StatusFlags.getInstance(getBaseContext()).setFlag2(true);
	                                switchStateText.setText(R.string.setting_enable_all_screen);
	                                break;
	                        	}
	                            case 1: {
	                            	SceneUtils.isAdShowing = false;
	                            	Intent scrren = new Intent(SettingActivity.this, TopViewSuspendedService.class);
	                                stopService(scrren);
	                                StatusFlags.getInstance(getBaseContext()).setEncrypted(true);
	                                SceneUtils.isAdShowing = true;
	                                Intent scrren1 = new Intent(SettingActivity.this, TopViewSuspendedService.class);
	                                startService(scrren1);
	                                StatusFlags.getInstance(getBaseContext()).setFlag2(true);
	                                switchStateText.setText(R.string.setting_enable_only_on_desktop);
	                                break;
	                        	}
	                            case 2: {
	                            	SceneUtils.isAdShowing = false;
	                            	Intent scrren = new Intent(SettingActivity.this, TopViewSuspendedService.class);
	                                stopService(scrren);
	                                // Off only stops the service and clears flag2. The encrypted
	                                // flag keeps its last value, but both on choices write it
	                                // again before restarting.
	                                StatusFlags.getInstance(getBaseContext()).setFlag2(false);
	                                switchStateText.setText(R.string.setting_off);
	                                break;
	                            }
	                    	}
	                    }
	                }).show();
					break;
				}
				
				case R.id.notification_layout: {// 宠物通知布局
					if (notificationCheckBox != null) {
						// Changing the checkbox here also runs its change listener from
						// initSettings, which performs the same flag write and broadcast.
						notificationCheckBox.setChecked(!notificationCheckBox.isChecked());
						if (notificationCheckBox.isChecked()) {
							StatusFlags.getInstance(getBaseContext()).setFlag3(true);
							Intent intent = new Intent("com.sytadex.go.dynamicscreen.egg" + "setNotification");
							intent.putExtra("com.sytadex.go.dynamicscreen.egg" +  "Notification.Key.TypeName", 0);
							GameHelper.getContext().sendBroadcast(intent);
						} else {
							StatusFlags.getInstance(getBaseContext()).setFlag3(false);
							boolean is_critical = PetStateStore.getInstance(GameHelper.getContext()).isCritical();
							boolean is_gameover = PetStateStore.getInstance(GameHelper.getContext()).isGameOver();
							if (is_critical == true || is_gameover == true) {
								// do nothing
							} else {
								Intent intent = new Intent("com.sytadex.go.dynamicscreen.egg" + "canalNotification");
								GameHelper.getContext().sendBroadcast(intent);
							}
						}
					}
					break;
				}
				
				case R.id.event_sound_layout:
					if (eventSoundCheckBox != null) {
						// The toggle also fires the listener attached in initSettings, which
						// stores the same flag8 value.
						eventSoundCheckBox.setChecked(!eventSoundCheckBox.isChecked());
						if (eventSoundCheckBox.isChecked()) {
							StatusFlags.getInstance(getBaseContext()).setFlag8(true);
						} else {
							StatusFlags.getInstance(getBaseContext()).setFlag8(false);
						}
					}
					break;
				
				case R.id.clear_data_layout: {// 清除数据
					// The negative button only closes the dialog; only OK runs clearAllData.
					new AlertDialog.Builder(SettingActivity.this)
		            .setTitle(R.string.setting_clear_data)
		            .setMessage(R.string.setting_clear_data_content)
		            .setNegativeButton(getString(R.string.cancel),
		                    new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface dialog, int which) {
		                        }
		                    }
		            )
		            .setPositiveButton(getString(R.string.ok),
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	clearAllData();
	                        }
	                    }
	            	).show();
					
					break;
				}
				
				case R.id.integral_wall_layout: {// 积分墙布局
					startActivity(new Intent(SettingActivity.this, ConsumablePayEntrance.class));
					break;
				}
				
				case R.id.feedback_layout: {// 反馈布局
					SettingActivity.this.startActivity(new Intent(SettingActivity.this, GomoFeedbackActivity.class));
					break;
				}
				
				case R.id.single_supplement_layout: {//单独补发布局
					// openid falls back to an empty string when it is absent. The result arrives
					// on the listener: success credits coins, and both outcomes are logged.
					String openId = UtilsPreferences.getInstance().getString(
						"openid", "");
					GameSdk.queryPurchase(SettingActivity.this, openId, new PatchCodeListener(){

						@Override
						public void onFailure(String order, Exception e) {
							d.a((Object) ("兑换失败" + order + ":" + e));
						}

						@Override
						public void onSuccess(String order, OrderInfo info) {
							provisionPurchase(info);
							d.a((Object) ("兑换成功" + order + ":" + info));
						}

					});
					
					break;
				}
				
				case R.id.backup_restore_layout: {//备份恢复布局
					backupRestore();
					break;
				}
			}
			
		}
	};
	
	private void clearAllData() {
		// The restart broadcast and the data reset come first, then notifications are cancelled
		// and hatching is started. Only after that is the main activity released, this screen
		// finished and ViewReflectHelper.killApp called last.
		GameHelper.sendBroadcastAction("com.sytadex.go.dynamicscreen.egg"+"EggRestart");
		resetData();
		Intent intent = new Intent("com.sytadex.go.dynamicscreen.egg" + "canalNotification");
		GameHelper.getContext().sendBroadcast(intent);
		startHatch();
		ElectronicPetMachineActivity.release();
		finish();
		ViewReflectHelper.killApp();
	}
	
	/**
	 * Everything is reset through GameHelper's context rather than this activity: flags, pet
	 * state, home background, food and clean status, three preference stores and the server codes.
	 */
	private void resetData() {		
		StatusFlags.getInstance(GameHelper.getContext()).setFlag4(false);
		PetStateStore.getInstance(GameHelper.getContext()).restart(false);
		HomeBgBean.getInstance(GameHelper.getContext()).resetToDefaults();
		PetNewFoodandCleanStatusBean.getInstance(GameHelper.getContext()).reset();
		
		EggPreferences prefs = new EggPreferences(GameHelper.getContext());
		prefs.clearAll();
		SpeciesPreferences spes = new SpeciesPreferences(GameHelper.getContext());
		spes.clearAll();
		TaskPreferences tasks = new TaskPreferences(GameHelper.getContext());
		tasks.clearAll();	
		ServerDataHelper.markAllCodesNew(GameHelper.getContext());
	}

	private void startHatch() {
		EPMHatchActivity.start(GameHelper.getContext());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// setSidePetShown receives true only when the top task's activity belongs to another
		// package.
		GameHelper.setSidePetShown(!isAppInForeground());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same check as in onPause, repeated when the screen returns.
		GameHelper.setSidePetShown(!isAppInForeground());
	}

	@Override
	protected void onDestroy() {
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Asks ActivityManager for the single top running task and compares the package of its top
	 * activity with this app's. An empty list gives false.
	 */
	public boolean isAppInForeground() {
		String packageName = getPackageName();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rtis = am.getRunningTasks(1);
		if (rtis.size() > 0 ){
			ComponentName cn = rtis.get(0).topActivity;
			if (packageName.equals(cn.getPackageName())){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void backupRestore() {
		FacebookHomeActivity.ICallbackAuthorization icaCache = new FacebookHomeActivity.ICallbackAuthorization() {

			@Override
			public void onSuccess() {
				BackupRestoreActivity.start2(SettingActivity.this);
			}

			@Override
			public void onFailed(String message) {
			}

			@Override
			public void onCanceled() {
			}
		};
		FBGameDataController.getInstance(this).connectFacebook(icaCache);
	}
	
	public static void closeActivity() {
		// Finishes whichever instance sInstance holds and clears it. When no screen is live it
		// does nothing.
		if (sInstance != null) {
			sInstance.finish();
			sInstance = null;
		}
	}
	
	public static void start(Context context) {
		// A null context does nothing. The new-task flag allows launching from a non-activity
		// context, and any exception from startActivity is swallowed.
		if (null != context) {
			try {
				Intent intent = new Intent(context, SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				
			}
		}
	}
	
	//点击Facebook按钮后跳转到相应Facebook
	public void onJumpFacebook(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = "https://www.facebook.com/examplepage";
		intent.setData(Uri.parse(url));
		// The chooser is started from the GameHelper context rather than this activity, so it
		// needs the new-task flag.
		Intent chooser = Intent.createChooser(intent, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GameHelper.getContext().startActivity(chooser);
	}
	
	//点击Instagram按钮后跳转到相应Instagram
	public void onJumpInstagram(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = "https://www.instagram.com/example_page/";
		intent.setData(Uri.parse(url));
		// Same launch path as onJumpFacebook, with a different page.
		Intent chooser = Intent.createChooser(intent, null);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GameHelper.getContext().startActivity(chooser);
	}
	
	/**
	 * Created while the activity object is being constructed, so GameHelper.getContext must
	 * already be usable by then. It holds language_index.
	 */
	EggPreferences prefs = new EggPreferences(GameHelper.getContext());
	
	public void onLanguageSetting(View v) {
		// The order of these labels must match the cases in languageClickListener.
		String values[] = getResources().getStringArray(R.array.languages);
		if (languageDialogBuilder != null) {
			languageDialog = languageDialogBuilder.show();
		} else {
			// With no saved value the dialog preselects index 0, the follow-system entry.
			int select_index = prefs.getInt("language_index", 0);
			languageDialogBuilder = new AlertDialog.Builder(this)
			.setSingleChoiceItems(values, select_index, languageClickListener);
			languageDialog = languageDialogBuilder.show();
		}
	}
	
	DialogInterface.OnClickListener languageClickListener =  new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The application's resources are changed, not just this activity's, so the new locale
			// reaches the other screens.
			Resources resources = getApplication().getResources();
			Configuration configuration = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
				
			// This sets initialized on the core StatusFlags class, not the imported data
			// StatusFlags. The refresh broadcast goes out before the locale is applied.
			com.sytadex.go.dynamicscreen.egg.core.StatusFlags.initialized = true;
			EPMPululuFamilyMain.sendRefreshBroadcast(getApplication());
			
	        // Each case sets the locale with setLocale from API 17 onward, or with the public
	        // locale field below that, then dismisses and saves the index. For example, item 4
	        // sets pt-BR and stores 4, while an index above 4 only dismisses and stores 0 without
	        // touching the configuration.
	        switch (which){
			case 0:
				// 跟随系统语言
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					configuration.setLocale(Locale.getDefault());
				} else {
					configuration.locale =  Locale.getDefault();
				}
				resources.updateConfiguration(configuration, dm);
				languageDialog.dismiss();
				changeLanguage(0);
				break;
			case 1:
				// 中文-简体
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
				} else {
					configuration.locale =  Locale.SIMPLIFIED_CHINESE;
				}
				resources.updateConfiguration(configuration, dm);
				languageDialog.dismiss();
				changeLanguage(1);
				break;
			case 2:
				// 中文-繁体
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					configuration.setLocale(Locale.TRADITIONAL_CHINESE);
				} else {
					configuration.locale =  Locale.TRADITIONAL_CHINESE;
				}
				resources.updateConfiguration(configuration, dm);
				languageDialog.dismiss();
				changeLanguage(2);
				break;
			case 3:
				// 英语
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					configuration.setLocale(Locale.ENGLISH);
				} else {
					configuration.locale =  Locale.ENGLISH;
				}
				resources.updateConfiguration(configuration, dm);
				languageDialog.dismiss();
				changeLanguage(3);
				break;
			case 4:
				// 葡萄牙语
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					configuration.setLocale(new Locale("pt", "BR"));
				} else {
					configuration.locale =  new Locale("pt", "BR");
				}
				resources.updateConfiguration(configuration, dm);
				languageDialog.dismiss();
				changeLanguage(4);
				break;
			default:
				languageDialog.dismiss();
				changeLanguage(0);
				break;
		}
      }
	};
	
	//修改语言重启页面。
	private void changeLanguage(int index) {
		// Saves the index, finishes this screen and starts ElectronicPetMachineActivity with
		// NEW_TASK and CLEAR_TASK. The existing task is cleared and the main screen is rebuilt
		// with the updated resources.
		prefs.putInt("language_index", index);
		finish();
		Intent mIntent = new Intent();
		mIntent.setClass(this, ElectronicPetMachineActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mIntent);
	}
}
