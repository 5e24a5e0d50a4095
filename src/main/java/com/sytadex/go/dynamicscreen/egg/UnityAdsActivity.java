package com.sytadex.go.dynamicscreen.egg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orhanobut.logger.d;
import com.unity3d.ads.UnityAds;

/**
 * 展示Unity广告的Activity
 */
public class UnityAdsActivity extends Activity{
    /** The launching intent carries the ad id under this key. */
    private static final String EXTRA_AD_ID = "adId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String adId = getIntent().getStringExtra(EXTRA_AD_ID);
        UnityAds.show(this ,  adId);
        d.a((Object) ("播放的广告:" + adId));
        // Finishes right after show and does not wait for the ad.
        finish();
    }

    /**
     * 启动并展示指定的Unity广告
     *
     * @param context 上下文环境
     * @param adId    广告ID
     */
    public static void launch(Context context, String adId) {
        Intent intent = new Intent(context, UnityAdsActivity.class);
        intent.putExtra(EXTRA_AD_ID, adId);
        // Needed because callers may pass a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
