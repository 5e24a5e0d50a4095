/*
 * Bound service that receives game reports over the Binder interface, credits coins and experience
 * to the shared pet state store, and posts numbered messages to the main screen's handler. The
 * binder checks that the package name a caller claims belongs to its calling uid; otherwise it
 * passes null, which matches none of the package checks, so no package-specific reward or message
 * follows. The static SceneUtils.isSceneReady flag gates the scene messages: each path that sends
 * 40034 or 40036 clears it first, so later reports send nothing until it is set true again.
 */
package com.sytadex.go.dynamicscreen.egg.game.gaga;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.EggScreenController;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;

import java.util.Random;

/**
 * 小游戏记录服务
 */
public class GameCoinService extends Service {

    /**
     * Created once per service instance and returned to every client that binds.
     */
    private final IBinder binder = new CoinServiceBinder(this);
    private PetStateStore coinManager = null;
    private Random random = new Random();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind instead of onBind for later clients.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        coinManager = PetStateStore.getInstance(GameHelper.getContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it, delivering a null
        // intent.
        return START_STICKY;
    }

    public GameCoinService() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The store is cleared here, which is why each reporting method fetches it again when it
        // finds null.
        coinManager = null;
    }

    public void reportScore(String pkg, int score) {
        if (coinManager == null) {
            coinManager = PetStateStore.getInstance(GameHelper.getContext());
        }
        Log.d("pululu_coin", "score: " + score);
        // 根据游戏分数向主界面发送场景消息
        if ("com.evrotia.goscreenlock.theme.loops.getjar".equals(pkg) && score >= 150 && SceneUtils.isSceneReady) {
            SceneUtils.isSceneReady = false;
            EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40034);
        }
        // Example with the flag set: a loops score of 150 sends 40034 and clears the flag, so the
        // else-if sees false and sends nothing more. A clash score of 150 fails the strict
        // greater-than test and sends 40036 instead.
        if ("com.jb.games.clash".equals(pkg) && score > 150 && SceneUtils.isSceneReady) {
            SceneUtils.isSceneReady = false;
            EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40034);
        } else if (("com.evrotia.goscreenlock.theme.loops.getjar".equals(pkg) || "com.jb.games.clash".equals(pkg)) && SceneUtils.isSceneReady) {
            SceneUtils.isSceneReady = false;
            EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40036);
        }
    }

    public void addCoins(String pkg, int coins) {
        if (coinManager == null) {
            coinManager = PetStateStore.getInstance(GameHelper.getContext());
        }
        // Only the four listed game packages with a positive amount are credited; a null package
        // from an unverified caller fails every equals test.
        if (("com.evrotia.goscreenlock.theme.gagagaga".equals(pkg) || "com.evrotia.goscreenlock.theme.pululuflip".equals(pkg) || "com.evrotia.goscreenlock.theme.loops.getjar".equals(pkg) || "com.jb.games.clash".equals(pkg)) && coins > 0) {
            coinManager.addInterval(coins);
            Log.d("pululu_coin", "coin + " + coins);
        }
        // 以20%的概率通知主界面
        if (random.nextInt(1000) < 200 && !SceneUtils.isSceneReady) {
            // This runs for any caller, even when nothing was credited, but only while the flag is
            // clear, and it leaves the flag unchanged.
            EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40032);
        }

    }

    public void addExperience(String pkg, int experience) {
        if (coinManager == null) {
            coinManager = PetStateStore.getInstance(GameHelper.getContext());
        }
        if (("com.evrotia.goscreenlock.theme.gagagaga".equals(pkg) || "com.evrotia.goscreenlock.theme.pululuflip".equals(pkg) || "com.evrotia.goscreenlock.theme.loops.getjar".equals(pkg) || "com.jb.games.clash".equals(pkg)) && experience > 0) {
            coinManager.addExperience(experience);
            Log.d("pululu_coin", "experience + " + experience);
        }

        // The thresholds differ per game: gagagaga needs 10 experience and pululuflip 30. With the
        // flag set, any other report from either game sends 40036, for example pululuflip
        // reporting 12.
        if ("com.evrotia.goscreenlock.theme.gagagaga".equals(pkg) && experience >= 10 && SceneUtils.isSceneReady) {
            SceneUtils.isSceneReady = false;
            EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40034);
        }
        if ("com.evrotia.goscreenlock.theme.pululuflip".equals(pkg) && experience >= 30 && SceneUtils.isSceneReady) {
            SceneUtils.isSceneReady = false;
            EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40034);
        } else if (("com.evrotia.goscreenlock.theme.gagagaga".equals(pkg) || "com.evrotia.goscreenlock.theme.pululuflip".equals(pkg)) && SceneUtils.isSceneReady) {
            SceneUtils.isSceneReady = false;
            EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40036);
        }
    }

    public class CoinServiceBinder extends GagaService.GagaServiceStub {
        GameCoinService service;

        public CoinServiceBinder(GameCoinService service) {
            this.service = service;
        }

        @Override
        public boolean isRunning() throws RemoteException {
            return true;
        }

        @Override
        public void stop() throws RemoteException {
            // stopSelf(1) stops the service only if 1 is the most recent start id, and a bound
            // service keeps running while clients remain bound.
            service.stopSelf(1);
            // Sends 40036 only if the flag was set, then clears the flag in every case.
            if (SceneUtils.isSceneReady) {
                EggScreenController.getInstance().getMessageHandler().sendEmptyMessage(40036);
            }
            SceneUtils.isSceneReady = false;
        }

        @Override
        public void addCoins(final String pkg, final int coins) throws RemoteException {
            // An unverified package becomes null, so the coins are ignored, but the random 40032
            // notice in addCoins can still fire.
            service.addCoins(isCallingPackage(pkg) ? pkg : null, coins);
        }

        @Override
        public void addExperience(final String pkg, final int experience) throws RemoteException {
            service.addExperience(isCallingPackage(pkg) ? pkg : null, experience);
        }

        @Override
        public void reportScore(String pkg, int score) throws RemoteException {
            service.reportScore(isCallingPackage(pkg) ? pkg : null, score);
        }

        private boolean isCallingPackage(String pkg) {
            if (pkg == null) {
                return false;
            }
            // The calling uid identifies the process of the current transaction. Several packages
            // can share a uid, so the claimed name is matched against all of them.
            String[] packages = service.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            if (packages == null) {
                return false;
            }
            for (String name : packages) {
                if (pkg.equals(name)) {
                    return true;
                }
            }
            return false;
        }
    }
}
