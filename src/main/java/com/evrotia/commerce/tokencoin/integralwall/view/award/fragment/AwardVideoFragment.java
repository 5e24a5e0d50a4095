/*
 * Shows a rewarded-video page. It inflates a layout, centres the video thumbnail vertically once
 * the first layout pass has sized it, and fills in the coin amount from the shared AwardManager.
 * Tapping any of three views plays a Unity video ad. The ad listener shows a prize dialog and
 * credits coins only when the ad finishes as COMPLETED. onCreate must run before onViewCreated,
 * because the coin texts read coinManager, and onViewCreated must find the image views before
 * onDestroyView clears them.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.databean.CoinConfig;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.UnityAdsLoader;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDialogManager;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * 视频页面
 */
public class AwardVideoFragment extends BaseAwardFragment implements View.OnClickListener {
	private TextView coinsText;
	private TextView bonusCoinsText;
	private AwardManager coinManager;
	private ImageView playImage;
	private ImageView sloganImage;
	private AwardDialogManager awardHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		coinManager = AwardManager.getInstance(mContext);
		awardHelper = new AwardDialogManager(mContext, -1, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated and the listener attached only when the base class returns no
		// view; otherwise the returned view is used unchanged.
		if (view == null) {
			view = inflater.inflate(R.layout.tokencoin_award_frag_video, null);
			final View rootView = view;
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// Returns early while isFragmentValid is false, leaving the listener
					// registered for a later pass.
					if (!isFragmentValid()) {
						return;
					}
					View thumb = findViewById(R.id.tokencoin_award_video_thumb);
					// A thumbnail with no width has not been measured yet, so the listener stays
					// registered and tries again on the next layout pass.
					if (thumb == null || thumb.getWidth() <= 0) {
						return;
					}
					// Removing the listener here makes the margin be set only once;
					// setLayoutParams below triggers another layout that would otherwise run this
					// again.
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					int thumbHeight = thumb.getHeight();
					int containerHeight = findViewById(R.id.tokencoin_award_video_content).getHeight();
					// Half the spare height, for example a 600 px container and a 400 px thumbnail
					// give a 100 px bottom margin; integer division drops any odd pixel.
					int bottomMargin = (containerHeight - thumbHeight) / 2;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
					params.bottomMargin = bottomMargin;
					thumb.setLayoutParams(params);
				}
			});
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// When the base class reports an existing root view, only the two images are reloaded,
		// because onDestroyView cleared them; fields and click listeners are set up only on the
		// other path.
		if (getRootView() != null) {
			playImage.setImageResource(R.drawable.tokencoin_award_frag_ic_video_thumb);
			sloganImage.setImageResource(R.drawable.tokencoin_award_frag_ic_video);
		} else {
			super.onViewCreated(view, savedInstanceState);
			coinsText = (TextView) findViewById(R.id.tokencoin_award_video_coins);
			bonusCoinsText = (TextView) findViewById(R.id.tokencoin_award_video_coins2);
			// Both texts show the same award count, the second with a leading plus sign.
			coinsText.setText("" + coinManager.getAwardCount());
			bonusCoinsText.setText("+" + coinManager.getAwardCount());
			playImage = (ImageView) findViewById(R.id.tokencoin_award_video_play);
			sloganImage = (ImageView) findViewById(R.id.tokencoin_award_video_slogan);
			// All three views share this fragment as their click listener and are handled in
			// onClick.
			view.findViewById(R.id.tokencoin_award_watch_btn).setOnClickListener(this);
			playImage.setOnClickListener(this);
			findViewById(R.id.tokencoin_award_video_play_triangle).setOnClickListener(this);
		}
	}

	private void showUnityAd(){
		IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
			@Override
			public void onUnityAdsReady(String s) {
				LogUtils.i("award_unity", "onUnityAdsReady:" + s);
			}

			@Override
			public void onUnityAdsStart(String s) {
				LogUtils.i("award_unity", "onUnityAdsStart:" + s);
			}

			@Override
			public void onUnityAdsFinish(String s, com.unity3d.ads.UnityAds.FinishState finishState) {
				LogUtils.i("award_unity", "onUnityAdsFinish:" + s);
				// The award is skipped if any of these is null when the callback arrives.
				if (awardHelper != null && mActivity != null && coinManager != null){
					// Skipped or failed ads give nothing; only a COMPLETED finish shows the prize
					// dialog and converts the award count to score.
					if (finishState == com.unity3d.ads.UnityAds.FinishState.COMPLETED) {
						CoinConfig.PrizeRate prizeRate = new CoinConfig.PrizeRate(1,coinManager.getAwardCount(),0);
						awardHelper.showPrizeDialogWithoutCallback(mActivity,prizeRate,null,1000,true,3);
						coinManager.convertScore(coinManager.getAwardCount(), null, true);
					}
				}
			}

			@Override
			public void onUnityAdsError(com.unity3d.ads.UnityAds.UnityAdsError unityAdsError, String s) {
				LogUtils.i("award_unity", "onUnityAdsError:" + s);
			}
		};

		boolean showOk = UnityAdsLoader.showVideoAd(mActivity,unityAdsListener);
		// A false return means no ad could be shown right now, so a loading message is shown
		// instead.
		if (!showOk) {
			Toast.makeText(mContext, R.string.tokencoin_unity_ad_loading, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tokencoin_award_watch_btn || v.getId() == R.id.tokencoin_award_video_play || v.getId() == R.id.tokencoin_award_video_play_triangle) {
			showUnityAd();
			// The click is reported whether or not the ad could be shown.
			CoinStatistic.reportVideoClick(getApplicationContext());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears images that onViewCreated sets again when the view is reused.
		playImage.setImageBitmap(null);
		sloganImage.setImageBitmap(null);
	}
}
