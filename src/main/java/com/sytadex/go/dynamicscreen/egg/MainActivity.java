/*
 * Entry screen that routes into the pet screens. onCreate sets up the token coin account and A/B
 * testing. It then picks ElectronicPetMachineActivity when flag 4 is set and EPMHatchActivity
 * otherwise, passes the cached Google ad id to AdSdkApi, starts the chosen screen and finishes
 * itself. The account id comes from the stored "openid". When that is empty or equals the device
 * id, fetchOpenId looks up a new id on a background thread that can outlive this activity.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.core.StatsUploader;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;
import com.sytadex.go.dynamicscreen.egg.network.DeviceInfo;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.abtestcenter.AbtestCenterService;
import com.tortetix.firebasesdk.CrashReporter;
import com.tortetix.gamesdk.GameSdk;
import com.google.analytics.tracking.android.EasyTracker;
import com.evrotia.commerce.ad.AdSdkApi;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.TokenCoinInitParams;
import com.orhanobut.logger.Logger;

import io.wecloud.message.util.GoIdHelper;

/**
 * 该类是进入宠物页面的入口
 */
public class MainActivity extends Activity {
    /**
     * Obtained in onCreate and also used by the background thread in fetchOpenId.
     */
    private TokenCoinApi tokenCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);
        tokenCoin = TokenCoinApi.getInstance(getApplicationContext());
        Logger.d("firebase token:" + CrashReporter.getToken());
        Log.d("Pululu", "firebase token:" + CrashReporter.getToken());
        String openid = UtilsPreferences.getInstance().getString("openid", "");
        // Three cases. A stored id that is not empty and differs from the device id initializes
        // straight away. An empty id, or one equal to the device id, goes to fetchOpenId.
        if (!openid.equals("") && !openid.equals(DeviceInfo.getDeviceId(getApplicationContext()))) {
            tokenCoin.init(new TokenCoinInitParams.Builder()
                    .setAccountId(openid)
                    .setGoogleAdId(com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName)
                    .build());
            Logger.d("GoogleAdId:" + com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName);
        } else {
            fetchOpenId(openid);
        }
        StatsUploader.initAbTest(this);
        Intent mIntent = new Intent();
		if (StatusFlags.getInstance(this).getFlag4()) {
			mIntent.setClass(this, ElectronicPetMachineActivity.class);
		} else {
			mIntent.setClass(this, EPMHatchActivity.class);
		}

		Log.d("Pululu", "goid:" + GoIdHelper.getGoId(this));

        //设置广告集成平台的googleadid为一样的
        if (com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName != null && !com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName.equals("")) {
            AdSdkApi.setGoogleAdvertisingId(getApplicationContext(), com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName);
            Logger.d("设置GoogleAdId:" + com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName);
        }
        // Finishing straight after startActivity keeps this entry screen off the back stack.
        startActivity(mIntent);
        finish();
    }

    /**
     * 获取openid的api
     */
    private void fetchOpenId(final String openid) {
        // The thread always saves the fetched id as "openid". It then initializes with that id if
        // nothing was stored before, or switches the account from the device id to it if the
        // device id was stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("Pululu", "正在获取openid");
                String newOpenid = GameSdk.getUserId();
                UtilsPreferences.getInstance().setString("openid", newOpenid);
                Log.d("Pululu", "openid : " + newOpenid);
                if (openid.equals("")) {
                    tokenCoin.init(new TokenCoinInitParams.Builder()
                            .setAccountId(newOpenid)
                            .setGoogleAdId(com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName)
                            .build());
                    Logger.d("GoogleAdId:" + com.sytadex.go.dynamicscreen.egg.core.StatusFlags.cachedName);
                    // A balance that reads 0 right after init leads to a balance listener being
                    // registered.
                    if (tokenCoin.getCoinBalance() == 0) {
                        tokenCoin.registerBalanceListener(new TokenCoinApi.BalanceListener() {
                            @Override
                            public void onBalanceLoaded(int resultCoin) {
                            }

                            @Override
                            public void onError(int i) {

                            }
                        });
                    }
                } else if (openid.equals(DeviceInfo.getDeviceId(getApplicationContext()))) {
                    tokenCoin.switchAccountId(newOpenid);
                    Logger.d("首页,切换积分墙id:");
                }

                // Logged in every case, after either init or switchAccountId.
                Logger.d("首页,用户的积分:" + tokenCoin.getCoinBalance());
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // AbtestCenterService is released before the base class's onDestroy runs.
        AbtestCenterService.release(getApplication());
        super.onDestroy();
    }

    public static void launch(Context context) {
        // A null context does nothing. NEW_TASK lets a non-activity context start this screen, and
        // launch exceptions are swallowed.
        if (context != null) {
            try {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
