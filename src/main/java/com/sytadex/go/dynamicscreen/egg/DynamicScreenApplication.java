/*
 * Bootstraps the app process and then handles its app-wide broadcasts. onCreate sets up crash
 * handling, logging and helper state in every process. Only in the main process does it also
 * initialize the SDKs, read persisted flags and register one broadcast receiver. That receiver
 * drives the rest: purchase responses update the purchased flag, set/cancel actions show or remove
 * a single ongoing notification keyed by R.string.app_name, and hatch/restart actions start or
 * stop the three pet worker threads and their daemon service. notificationPending and
 * notificationType are shared between the receiver and updateNotification so that a request for
 * the type already on screen is not posted again.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.data.sync.GameDataMediator;
import com.sytadex.go.dynamicscreen.egg.data.PetStatusStore;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.GetServerDataService;
import com.sytadex.go.dynamicscreen.egg.gift.GiftFacade;
import com.sytadex.go.dynamicscreen.egg.gms.admob.AdmobControllService;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.LogcatLogger;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.sytadex.go.dynamicscreen.egg.upgrade.UpgradeActivity;
import com.sytadex.go.dynamicscreen.egg.network.DeviceInfo;
import com.sytadex.go.dynamicscreen.egg.network.GiftCache;
import com.sytadex.go.dynamicscreen.egg.network.LocaleHelper;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.abtestcenter.AbtestCenterService;
import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.util.AppInfoUtil;
import com.tortetix.http.HttpSdk;
import com.google.analytics.tracking.android.GAServiceManager;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.ad.params.ClientParams;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import io.wecloud.message.MessageSdk;
import io.wecloud.message.util.DeviceUtil;

public class DynamicScreenApplication extends Application {
    /**
     * Both singleton and currentApp are set to this in onCreate; getInstance only constructs a new
     * object when it is called before onCreate has run.
     */
    private static DynamicScreenApplication singleton;
    private static DynamicScreenApplication currentApp;
    private static Context appContext;

    /**
     * Read once from StatusFlags.isReady at startup, and only in the main process.
     */
    private boolean purchased;
    /**
     * True while the ongoing notification is treated as shown; the cancel action only removes the
     * notification when this is set.
     */
    private boolean notificationPending;
    /**
     * Type of the notification currently shown, or -1 for none; onCreate and the cancel action
     * reset it to -1, so the next updateNotification call posts even for type 0.
     */
    private int notificationType;
    /**
     * Set from isEggHatched only in the main process, so other processes never start the pet
     * threads or the daemon service from onCreate.
     */
    private boolean needsPetThreads = false;

    /**
     * Static, so the receiver is created and registered at most once per process even if
     * registerActionReceiver runs again.
     */
    public static BroadcastReceiver petReceiver;

    /**
     * Filled by addActivity; finishActivities finishes these activities but never removes them
     * from the list.
     */
    private List<Activity> activities = new LinkedList<Activity>();

    /**
     * Static handles to the worker threads, so stopPetThreads can reach them from anywhere; each
     * start method replaces its field with a fresh thread.
     */
    public static EggStatsTicker petLifeThread;
    public static RandomEventThread petRandomNeedThread;
    public static StatusCheckThread petBaseNeedThread;

    public static Context getAppContext() {
        return appContext;
    }

    public static synchronized DynamicScreenApplication getInstance() {
        if (singleton == null) {
            singleton = new DynamicScreenApplication();
        }

        return singleton;
    }

    public void addActivity(Activity activity) {
        if (null != activity) {
            activities.add(activity);
        }
    }

    /**
     * Calls finish on each registered activity, reporting any exception instead of throwing, so
     * one failing activity does not stop the loop.
     */
    public void finishActivities() {
        for (Activity activity : activities) {
            if (null != activity) {
                try {
                    activity.finish();
                } catch (Exception e) {
                    CrashReporter.reportException(e);
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before onCreate touches classes that
        // may live in secondary dex files.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // The crash handler is installed first so that failures in the later setup steps are
        // caught.
        com.sytadex.go.dynamicscreen.egg.crash.CrashHandler.getInstance().init(this);
        Logger.a("Pululu").a(3).a().a(LogLevel.NONE).b(0).a(new LogcatLogger());
        GameHelper.init(getApplicationContext());
        GameHelper.updateScreenMetrics(getApplicationContext());
        currentApp = this;
        singleton = this;
        notificationType = -1;
        // Basic statistics info is set in every process, before the main-process check.
        StatisticsManager.initBasicInfo(getPackageName(), AppInfoUtil.getDeviceId(this),
                "com.sytadex.go.dynamicscreen.egg.staticsdkprovider");
        // The main process is the one whose process name equals the package name; secondary
        // processes skip SDK setup, receiver registration and flag loading.
        if (DeviceInfo.getProcessName(this).equals(getPackageName())) {
            Logger.a((Object) ("主进程：" + DeviceInfo.getProcessName(this)));
            // The advertising ID lookup runs on a background thread; null is replaced with an
            // empty string before initAdSdk runs, so the ad SDK always receives a non-null ID.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName = DeviceInfo.getAdvertisingId(getApplicationContext());
                    Logger.a((Object) ("GoogleAdId：" + com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName));
                    if (com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName == null) {
                        com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName = "";
                    }
                    Logger.a((Object) ("GoogleAdId：" + com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName));
                    initAdSdk();
                }
            }).start();
            // Each group of SDK calls has its own try block, so a failing game SDK init still lets
            // the crash reporter and HTTP setup run.
            try {
                GameSdk.init(this);
                GameSdk.setDebug(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("pululu", "GameSdk init failed: " + e);
            }
            try {
                CrashReporter.setDebug(false);
                CrashReporter.init(this);
                HttpSdk.init(this);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.reportException(e);
                Logger.a("firebaseSdk init failed:" + e, new Object[0]);
            }

            registerActionReceiver();
            // Persisted flags are read once here; later changes to them arrive through the
            // receiver.
            purchased = StatusFlags.getInstance(getApplicationContext()).isReady();
            notificationPending = StatusFlags.getInstance(getApplicationContext()).isNotificationEnabled();
            SceneUtils.isSoundEnabled = StatusFlags.getInstance(GameHelper.getContext()).getFlag5();
            needsPetThreads = StatusFlags.getInstance(this).isEggHatched();
            GameDataMediator.getInstance(this);
            GiftFacade.getInstanse();
            StatisticsManager.getInstance(appContext).enableLog(false);
            AbtestCenterService.setLogEnabled(false);
            LocaleHelper.applyLanguage(this);
        } else {
            Logger.a((Object) ("其他进程：" + DeviceInfo.getProcessName(this)));
        }
        // The message SDK and the services below start in every process, not only the main one.
        MessageSdk.init(this);
        // Worker threads resume at startup only if the egg has already hatched; otherwise they
        // start later, on the hatch broadcast.
        if (needsPetThreads) {
            startPetThreads();
            startDaemonService();
        }
        startService(new Intent(this, AdmobControllService.class));
        startService(new Intent(this, GetServerDataService.class));
        // The folder and its .nomedia marker are created only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/";
            createNoMediaDir(PATH);
        }
        GAServiceManager.getInstance().dispatch();
        initEncryptStatus();
        SoundPlayer.getInstance(GameHelper.getContext());

        // 只在首次执行的清理
        if (!UtilsPreferences.getInstance().getBoolean("file" , false)) {
            // The "file" preference is a one-shot guard: the gift cache and the new-gift flag are
            // cleared on the first launch, then the preference is set to true so this block is
            // skipped afterwards.
            GiftCache.clearGift(this);
            GiftCache.clearNewFlag(this);
            UtilsPreferences.getInstance().setBoolean("file" , true);
        }


    }

    /**
     * Reads firstLaunchTime, using the current time when it was never stored, and passes it to the
     * ad SDK together with the device ID and the cached advertising ID; it runs on the background
     * thread started in onCreate.
     */
    private void initAdSdk() {
        AdSdkApi.setEnableLog(false);

        long client_firstruntime = UtilsPreferences.getInstance().getLong("firstLaunchTime",
                System.currentTimeMillis());
        AdSdkApi.initSDK(getApplicationContext(), getPackageName(), DeviceUtil.getDeviceId(getApplicationContext()),
                com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName, "200", new ClientParams(
                "", client_firstruntime, true));
    }

    /**
     * One anonymous receiver handles the app actions plus screen on and off; each action is tested
     * separately against the same intent.
     */
    private void registerActionReceiver() {
        if (petReceiver == null) {
            petReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Only responses for this one item ID are accepted; a state of 1 means
                    // purchased, and any other value, or a missing extra (default 0), stores
                    // purchased as false.
                    if (action != null && action.equals("com.sytadex.go.dynamicscreen.eggpurchase.state.RESPONSE")) {
                        String pkg = intent.getStringExtra("itemId");
                        if (pkg != null && pkg.equals("com_sytadex_go_dynamicscreen_egg")) {
                            int purchaseState = intent.getIntExtra("state", 0);
                            boolean flag = purchaseState == 1 ? true : false;
                            StatusFlags.getInstance(getApplicationContext()).setPurchased(flag);

                            // On a purchase, a type 0 notification is requested if notifications
                            // are enabled, and the upgrade screen is closed if it is open.
                            if (flag) {
                                if (StatusFlags.getInstance(getApplicationContext()).isNotificationEnabled()) {
                                    notificationPending = true;
                                    updateNotification(0);
                                }
                                if (UpgradeActivity.instance != null) {
                                    UpgradeActivity.instance.finish();
                                }
                            }
                        }
                    }

                    if (action != null && action.equals("com.sytadex.go.dynamicscreen.eggsetNotification")) {
                        // Nothing happens when notifications are disabled and the pet state is not
                        // critical; a missing type extra falls back to 0, the default message.
                        boolean needs = StatusFlags.getInstance(GameHelper.getContext()).isNotificationEnabled();
                        boolean pending = PetStateStore.getInstance(GameHelper.getContext()).isCritical();
                        if (!needs && !pending) return;
                        int type = intent.getIntExtra("com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName", 0);
                        updateNotification(type);
                        notificationPending = true;
                        SceneUtils.isTransitioning = true;

                    }

                    // Cancel only acts while a notification is pending; it then resets the type to
                    // -1, so the next set request always posts again.
                    if (action != null && action.equals("com.sytadex.go.dynamicscreen.eggcanalNotification")) {
                        if (notificationPending) {
                            cancelNotification();
                            notificationPending = false;
                            notificationType = -1;
                            SceneUtils.isTransitioning = false;
                        }
                    }

                    // Hatching starts fresh threads and restarts the daemon; restart stops the
                    // daemon first and then flags the threads to stop.
                    if (action != null && action.equals("com.sytadex.go.dynamicscreen.eggEggHatchOut")) {
                        startPetThreads();
                        startDaemonService();
                    }

                    if (action != null && action.equals("com.sytadex.go.dynamicscreen.eggEggRestart")) {
                        stopDaemonService();
                        stopPetThreads();
                    }

                    // Screen off sets SceneUtils.isTutorialDone and screen on clears it.
                    if (action != null && action.equals("android.intent.action.SCREEN_OFF")) {
                        SceneUtils.isTutorialDone = true;
                    }
                    if (action != null && action.equals("android.intent.action.SCREEN_ON")) {
                        SceneUtils.isTutorialDone = false;
                    }

                }
            };

            // Screen on/off broadcasts are only delivered to receivers registered at runtime like
            // this one, which is why they share this filter.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sytadex.go.dynamicscreen.eggpurchase.state.RESPONSE");
            filter.addAction("com.sytadex.go.dynamicscreen.eggsetNotification");
            filter.addAction("com.sytadex.go.dynamicscreen.eggcanalNotification");
            filter.addAction("com.sytadex.go.dynamicscreen.eggEggHatchOut");
            filter.addAction("com.sytadex.go.dynamicscreen.eggEggRestart");
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(petReceiver, filter);
        }
    }

    /**
     * Posts only when the type differs from notificationType: two set requests of type 1 post
     * once, while type 1 followed by type 2 cancels the first and posts the second. The title
     * starts as the default check-now text with the pet name, and any type outside 0–11 keeps it.
     */
    private void updateNotification(int type) {

        // 0 默认的
        // 1,2,3 饥饿 弄脏 生病
        // 4 升级
        // 5,6 喂食
        // 7,8 清洁
        // 9 touch
        // 10 game
        // 11 death

        if (notificationType != type) {
            notificationType = type;
            String name = PetStateStore.getInstance(GameHelper.getContext()).getPetName();
            String title = getString(R.string.notification_check_now_1) +
                    " " + name + " " + getString(R.string.notification_check_now_2);

            switch (type) {
                case 0:
                    title = getString(R.string.notification_check_now_1) +
                            " " + name + " " + getString(R.string.notification_check_now_2);
                    break;
                case 1:
                    title = name + " " + getString(R.string.notification_hungry);
                    break;
                case 2:
                    title = name + " " + getString(R.string.notification_dirty);
                    break;
                case 3:
                    title = name + " " + getString(R.string.notification_sick);
                    break;
                case 4:
                    title = getString(R.string.notification_lv_up);
                    break;
                case 5:
                    title = name + " " + getString(R.string.notification_random_food_cookie);
                    break;
                case 6:
                    title = name + " " + getString(R.string.notification_random_food_milk);
                    break;
                case 7:
                    title = name + " " + getString(R.string.notification_random_clean_bathe);
                    break;
                case 8:
                    title = name + " " + getString(R.string.notification_random_clean_sweep);
                    break;
                case 9:
                    title = name + " " + getString(R.string.notification_random_touch);
                    break;
                case 10:
                    title = name + " " + getString(R.string.notification_random_game);
                    break;
                case 11:
                    // The died string carries an XXX placeholder, which is replaced by the pet
                    // name.
                    title = getString(R.string.notification_died).replace("XXX", name);
                    break;
            }
            // The old notification is cancelled before the new one is posted under the same id.
            cancelNotification();
            showNotification(title, null);
        }
    }

    /**
     * Builds an ongoing notification that opens ElectronicPetMachineActivity when tapped; msg
     * becomes the content text and is null when called from updateNotification. build() is used
     * from API 16, and getNotification() from API 11 to 15.
     */
    private void showNotification(String title, String msg) {
        NotificationManager notificationMgr;
        Notification notification = null;
        Notification.Builder builder;


        notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent i = new Intent(this, ElectronicPetMachineActivity.class);

        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            builder = new Notification.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(pi)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(true);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notification = builder.getNotification();
            }
        }

        // R.string.app_name serves as the notification id, the same one cancelNotification
        // removes.
        notificationMgr.notify(R.string.app_name, notification);
    }

    private void cancelNotification() {
        NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationMgr.cancel(R.string.app_name);
    }

    private void startDaemonService() {
        // 先停止服务再重新开启
        Intent daemonService = new Intent(this, PetThreadDaemonService.class);
        DynamicScreenApplication.this.stopService(daemonService);
        DynamicScreenApplication.this.startService(daemonService);
    }

    private void stopDaemonService() {
        Intent daemonService = new Intent(this, PetThreadDaemonService.class);
        DynamicScreenApplication.this.stopService(daemonService);
    }

    private void startPetThreads() {
        startLifeThread();
        startRandomThinkThread();
        startBaseThinkThread();
    }

    /**
     * Creates a new named thread, marks it running and starts it; any thread previously held in
     * the field is just replaced.
     */
    public static void startLifeThread() {
        petLifeThread = new EggStatsTicker("pet_life_thread");
        petLifeThread.running = true;
        petLifeThread.start();
    }

    public static void startRandomThinkThread() {
        petRandomNeedThread = new RandomEventThread("pet_think_random_need_thread");
        petRandomNeedThread.running = true;
        petRandomNeedThread.start();
    }

    public static void startBaseThinkThread() {
        petBaseNeedThread = new StatusCheckThread("pet_think_base_need_thread");
        petBaseNeedThread.running = true;
        petBaseNeedThread.start();
    }

    /**
     * Stopping only clears each thread's running flag and drops the reference; it neither
     * interrupts nor joins the threads.
     */
    public static void stopPetThreads() {
        if (petLifeThread != null) {
            petLifeThread.running = false;
            petLifeThread = null;
        }
        if (petRandomNeedThread != null) {
            petRandomNeedThread.running = false;
            petRandomNeedThread = null;
        }
        if (petBaseNeedThread != null) {
            petBaseNeedThread.running = false;
            petBaseNeedThread = null;
        }
    }

    /**
     * Loads the pet state store; while the flag_has_encrypt_status preference reads false, it
     * marks the status store as encrypted and saves the pet state.
     */
    public void initEncryptStatus() {
        PetStateStore.getInstance(this);
        EggPreferences prefs = new EggPreferences(GameHelper.getContext());
        if (!prefs.getBoolean("flag_has_encrypt_status", false)) {
            PetStatusStore store = new PetStatusStore(GameHelper.getContext());
            store.setEncrypted(true);
            PetStateStore.getInstance(GameHelper.getContext()).save();
        }
    }

    /**
     * Creates the directory tree if it is missing, then an empty .nomedia file inside it; errors
     * while creating the file are ignored.
     */
    public static void createNoMediaDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(path, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
    }

}
