/*
 * Shows the award page's app-download offer: a countdown panel for the first ad, or a two-item
 * download list with a "get more" button. onCreate restores the countdown start time and registers
 * for ad-data and app-install callbacks. onViewCreated binds views and calls loadData. The success
 * callback removes the loading and error views, binds ads in refreshAdInfo, and reruns
 * onUserVisibleHint. A null mLoadingView marks that data has loaded, and that flag picks the
 * branch in onUserVisibleHint, loadData and the failure handler.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.ga0.commerce.util.AppUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.observer.AppChangeObserver;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.ResourceIds;
import com.evrotia.commerce.tokencoin.core.EncryptedPrefs;
import com.evrotia.commerce.tokencoin.core.PrefsHolder;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.integralwall.AppAdsDataManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDownloadActivity;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDownloadAdListItemView;
import com.evrotia.commerce.tokencoin.integralwall.view.LoadingProgress;
import com.evrotia.commerce.tokencoin.integralwall.view.award.ArcProgressDrawable;
import com.evrotia.commerce.tokencoin.util.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AppDownloadFragment extends BaseAwardFragment implements View.OnClickListener, AppChangeObserver.OnAppChangedListener, AppAdsDataManager.IAppAdsDataListener {

    /**
     * Preference key holding the wall-clock millis when today's countdown began, or -1 if none has
     * begun.
     */
    private static final String KEY_COUNT_DOWN_START_TIME = "KEY_COUNT_DOWN_START_TIME";

    /**
     * Preference flag set once the countdown finishes or is closed, so the list shows instead
     * until a new day or a new start clears it.
     */
    private static final String KEY_COUNT_DOWN_END = "KEY_COUNT_DOWN_END";

    private AwardManager mAwardManager;

    // 倒计时相关
    private ArcProgressDrawable mCountDownBackground;

    private TextView mCountDownTime;

    /**
     * Total countdown length in milliseconds, compared against elapsed wall-clock time.
     */
    private long mSumTime;

    /**
     * -1 means no countdown has started; otherwise it is the persisted start time in millis.
     */
    private long mStartTime = -1;

    /**
     * Self-reposting tick that redraws the countdown every 250 ms until cancelled.
     */
    private Runnable mUpdateRunnable;

    private AwardDownloadAdListItemView mCountDownContainer;

    /**
     * Formats a remaining span in millis as minutes:seconds, so 90000 becomes "01:30"; hours are
     * not shown.
     */
    private SimpleDateFormat mTimeFormat;

    private EncryptedPrefs preferences;

    /**
     * Copy of the last ad list that passed the size check, so it always holds at least three
     * entries.
     */
    private List<AppAdDataBean> mAdInfoList;

    /**
     * Ad behind the countdown panel, taken from the first list entry.
     */
    private AppAdDataBean mAdInfo01;

    private AppAdDataBean mAdInfo02;

    private AppAdDataBean mAdInfo03;

    /**
     * 下1档的下载列表
     */
    private AwardDownloadAdListItemView mAdListItemView01;

    /**
     * 下2档的下载列表
     */
    private AwardDownloadAdListItemView mAdListItemView02;

    private ImageView mSloganImageView;
    
    private BroadcastReceiver mBroadcastReceiver;
    
    //loading样式
    private View mLoadingView;
    private LoadingProgress mLoadingProgress;
    
    //解析数据出错View
    private View mParseDateErrorView;
    
    private View mBtnRefreshData;
    private View mDownloadFrag;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAwardManager = AwardManager.getInstance(mContext);
        preferences = PrefsHolder.getInstance(mContext).getSettings();
        mTimeFormat = new SimpleDateFormat("mm:ss");
        // UTC keeps the local zone offset from being added when a duration is formatted as a Date.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSumTime = mAwardManager.getStartTime();
        mStartTime = preferences.getLong(KEY_COUNT_DOWN_START_TIME, -1);
        mUpdateRunnable = new Runnable() {

            @Override
            public void run() {
                // The runnable reposts itself before updating, so ticks keep coming until
                // endCountDown, pauseCountDown or onDestroy cancels them.
                CustomThreadExecutorProxy.getInstance().runOnMainThread(mUpdateRunnable, 250);
                updateCountDown();
            }
        };


        IntegralWallManager.getInstance(mContext).getAppAdsDataManager().addListener(this);
        AppChangeObserver.getInstance(mContext).registerListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A non-null view from the base means it was already built, so inflation and the layout
        // check run only the first time.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(ResourceIds.LayoutRes.tokencoin_award_frag_download,
                    null);
            final View rootView = view;
            view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself so the padding check runs once, on the
                            // first layout pass.
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // Short screens qualify when the root height is below the minimum
                            // height minus 1.5 times the top margin; the countdown block then gets
                            // half its normal top and bottom padding.
                            if (rootView.getHeight() < getResources()
                                    .getDimensionPixelOffset(
                                            ResourceIds.DimenRes.tokencoin_award_min_height)
                                    - getResources()
                                    .getDimensionPixelOffset(
                                            ResourceIds.DimenRes.tokencoin_award_fragment_margin_top) * 3
                                    / 2) {
                                rootView.findViewById(
                                        ResourceIds.IdRes.tokencoin_award_count_down_ad_info)
                                        .setPadding(
                                                0,
                                                getResources()
                                                        .getDimensionPixelOffset(
                                                                ResourceIds.DimenRes.tokencoin_award_download_count_down_padding_top) / 2,
                                                0, getResources()
                                                        .getDimensionPixelOffset(
                                                                ResourceIds.DimenRes.tokencoin_award_download_count_down_padding_bottom) / 2);
                            }
                        }
                    });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // An existing root view means the views were bound earlier, so only the slogan image that
        // onDestroy clears is set again.
        if (getRootView() != null) {
            mSloganImageView.setImageResource(ResourceIds.DrawableRes.tokencoin_award_download_frag_ic);
            return;
        }
        super.onViewCreated(view, savedInstanceState);

        mCountDownBackground = new ArcProgressDrawable(mContext);
        mCountDownBackground.setMaxProgress(200);
        mCountDownTime = (TextView) findViewById(ResourceIds.IdRes.tokencoin_award_count_down);
        mCountDownTime.setBackgroundDrawable(mCountDownBackground);
        findViewById(ResourceIds.IdRes.tokencoin_award_download_count_down_close).setOnClickListener(
                this);
        findViewById(ResourceIds.IdRes.tokencoin_award_download_get_more).setOnClickListener(this);
        mCountDownContainer = (AwardDownloadAdListItemView) findViewById(
                ResourceIds.IdRes.tokencoin_award_frag_download_count_down_contianer);

        mDownloadFrag = findViewById(ResourceIds.IdRes.tokencoin_award_frag_download_contanier);
        mLoadingView = findViewById(ResourceIds.IdRes.tokencoin_loading_view);
        mParseDateErrorView = findViewById(ResourceIds.IdRes.data_parser_error_view);
        mLoadingView.setBackgroundColor(Color.TRANSPARENT);
        mParseDateErrorView.setBackgroundColor(Color.TRANSPARENT);
        
        mLoadingProgress = (LoadingProgress) mLoadingView.findViewById(ResourceIds.IdRes.loading_progress_content);
        mBtnRefreshData = findViewById(ResourceIds.IdRes.request_fail_refresh);
        mBtnRefreshData.setOnClickListener(this);
        
        mAdListItemView01 = (AwardDownloadAdListItemView) findViewById(ResourceIds.IdRes.tokencoin_award_download_item01);
        mAdListItemView02 = (AwardDownloadAdListItemView) findViewById(ResourceIds.IdRes.tokencoin_award_download_item02);

        mSloganImageView = (ImageView) findViewById(ResourceIds.IdRes.tokencoin_award_download_slogan);
        // Both hint views and mLoadingView must be found before this call, because loadData does
        // nothing while mLoadingView is null.
        loadData();
        
        
    }

    /**
     * 更新倒计时
     */
    private void updateCountDown() {
        // Remaining time is the total minus elapsed time. With a total of 60000 and a start 15000
        // ms ago, it is 45000, so the progress is 0.75 and the text reads "00:45".
        long countDownTime = mSumTime - (System.currentTimeMillis() - mStartTime);
        // Remaining time above the total means the start time lies in the future, for example
        // after the clock moved back.
        if (mSumTime < countDownTime) {
            LogUtils.e("hzw", "count down time error");
            endCountDown();
        } else if (countDownTime < 0) {
            LogUtils.i("hzw", "count down time end");
            endCountDown();
            // A failure statistic is sent only if the user can see the list this expiry just
            // revealed.
            if (isUserVisible() && mDownloadFrag.getVisibility() == View.VISIBLE) {
                CoinStatistic.reportAppDownloadFail(mContext, "" + 1);
            }
        } else {

            mCountDownBackground.setProgress((countDownTime * 1.0f) / mSumTime);
            mCountDownTime.setText(mTimeFormat.format(new Date(countDownTime)));

        }
    }

    private void startCountDown() {
        mCountDownContainer.setVisibility(View.VISIBLE);
        mDownloadFrag.setVisibility(View.GONE);
        CustomThreadExecutorProxy.getInstance().runOnMainThread(mUpdateRunnable);
    }

    private void endCountDown() {
        CustomThreadExecutorProxy.getInstance().cancel(mUpdateRunnable);

        // Persisting the end flag keeps the list showing when the page is reopened later the same
        // day.
        preferences.putBoolean(KEY_COUNT_DOWN_END, true);
        preferences.commit();

        showListMenu();
    }

    /**
     * Ticking stops but the panel stays; because remaining time comes from the stored start time,
     * time spent paused still counts.
     */
    private void pauseCountDown() {
        mCountDownContainer.setVisibility(View.VISIBLE);
        mDownloadFrag.setVisibility(View.GONE);
        CustomThreadExecutorProxy.getInstance().cancel(mUpdateRunnable);
    }

    private void showListMenu() {
        mCountDownContainer.setVisibility(View.GONE);
        mDownloadFrag.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Tears down what onCreate registered and stops the tick, so no callback reaches this
        // fragment after it is destroyed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        IntegralWallManager.getInstance(mContext).getAppAdsDataManager().removeListener(this);
        AppChangeObserver.getInstance(mContext).unregisterListener(this);
        CustomThreadExecutorProxy.getInstance().cancel(mUpdateRunnable);
        mSloganImageView.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.IdRes.tokencoin_award_download_get_more) {
            Intent intent = new Intent(mContext, AwardDownloadActivity.class);
            mActivity.startActivity(intent);
        } else if (view.getId() == ResourceIds.IdRes.tokencoin_award_download_count_down_close) {
            endCountDown();
            // Reports close action 2 with the countdown ad's package; mAdInfo01 is set only after
            // ads load.
            CoinStatistic.reportAppDownloadTimeAction(mContext, "" + 2, mAdInfo01.getPackageName());
            if (mDownloadFrag.getVisibility() == View.VISIBLE) {
              CoinStatistic.reportAppDownloadFail(mContext, "" + 1);
            }
        }else if (view.getId() == ResourceIds.IdRes.request_fail_refresh) {
            loadData();
        }

    }

    private void loadData() {
      // A null mLoadingView means data already loaded and the hint views were removed, so refresh
      // does nothing then.
      if (mLoadingView != null) {
          mDownloadFrag.setVisibility(View.GONE);
          mCountDownContainer.setVisibility(View.GONE);
          
          mParseDateErrorView.setVisibility(View.GONE);
          mLoadingView.setVisibility(View.VISIBLE);
          // Results come back through this fragment's IAppAdsDataListener callbacks.
          IntegralWallManager.getInstance(mContext).loadAppAds(mActivity, this);
      }
    }
    
    private void refreshAdInfo() {
      if (mAdInfoList != null && mAdInfoList.size() >= 3) {
        mAdInfo01 = mAdInfoList.get(0);
        mAdInfo02 = mAdInfoList.get(1);
        mAdInfo03 = mAdInfoList.get(2);

        // If the first app is installed, the list shifts down to show it and the second ad, and
        // the third is dropped. Otherwise the first ad goes to the countdown panel.
        if (AppUtils.isAppExist(mContext, mAdInfo01.getPackageName())) {
            mAdInfo03 = mAdInfo02;
            mAdInfo02 = mAdInfo01;
        } else {
          mCountDownContainer.bind(mAdInfo01, -1);
        }
        // An installed third app is moved ahead of an uninstalled second one. With A not
        // installed, B not installed and C installed, the list shows C, then B.
        if (!AppUtils.isAppExist(mContext, mAdInfo02.getPackageName())
                && AppUtils.isAppExist(mContext, mAdInfo03.getPackageName())) {
            AppAdDataBean tmpBean = mAdInfo02;
            mAdInfo02 = mAdInfo03;
            mAdInfo03 = tmpBean;
        }
        
        mAdListItemView01.bind(mAdInfo02, 1);
        mAdListItemView01.updateInstallState(mAdInfo02);
        mAdListItemView02.bind(mAdInfo03, 1);
        mAdListItemView02.updateInstallState(mAdInfo03);
        mAdListItemView01.registerClickListener();
        mAdListItemView02.registerClickListener();
      }
    }
    
    /**
     * Removing both hint views and nulling their fields switches the fragment into loaded mode for
     * every later mLoadingView check.
     */
    private void removeHintView() {
      if (mLoadingView != null) {
        ViewGroup parent = (ViewGroup) mLoadingView.getParent();
        if (null != parent) {
          parent.removeView(mLoadingView);
          parent.removeView(mParseDateErrorView);
        }
        mLoadingView = null;
        mParseDateErrorView = null;
        mLoadingProgress = null;
      }
    }

    @Override
    protected void onUserVisibleHint(boolean isVisibleToUser) {
        super.onUserVisibleHint(isVisibleToUser);
        
        // Before data loads, only the spinner reacts: it animates while visible, unless the error
        // view is shown.
        if (mLoadingView != null) {
            if (mParseDateErrorView.getVisibility() != View.VISIBLE) {
              if (isVisibleToUser) {
                mLoadingProgress.startLoading();
              } else {
                mLoadingProgress.stopLoading();
              }
            }
        } else {
            boolean startCountDown;
            // Countdown rules: a start on an earlier calendar day resets it, a set end flag shows
            // the list, and unexpired time continues it. With mStartTime at -1, elapsed time
            // equals the whole clock value, so the third test fails.
            if (DateUtils2.calendarDaysSince(mStartTime) > 0) {
              // 非同一天的话,重置时间
              mStartTime = -1;
              startCountDown = true;
            } else if (preferences.getBoolean(KEY_COUNT_DOWN_END, false)) {
              startCountDown = false;
            } else if (System.currentTimeMillis() - mStartTime < mSumTime) {
              startCountDown = true;
            } else {
              startCountDown = false;
            }
            
            // No countdown runs for an app that is already installed.
            if (startCountDown && mAdInfo01 != null) {
                if (AppUtils.isAppExist(mContext, mAdInfo01.getPackageName())) {
                    // 应用已下载
                    startCountDown = false;
                }
            }
            
            if (isVisibleToUser) {
              if (startCountDown) {
                // A fresh start stamps the time, clears the end flag and persists both, so
                // reopening resumes the same countdown.
                if (mStartTime <= 0) {

                  mStartTime = System.currentTimeMillis();
                  preferences.putBoolean(KEY_COUNT_DOWN_END, false);
                  preferences.putLong(KEY_COUNT_DOWN_START_TIME, mStartTime);
                  preferences.commit();
                }
                startCountDown();
              } else {
                showListMenu();
              }
            } else {
              // While hidden, the countdown panel stays up but does not tick.
              if (startCountDown) {
                pauseCountDown();
              } else {
                showListMenu();
              }
            }
            

            // Rebinds after the panel choice so install-state changes since the last pass show up.
            refreshAdInfo();
            
            // Sends one impression-style statistic, for whichever panel is visible, each time the
            // page becomes visible.
            if (isVisibleToUser) {
              if (mDownloadFrag.getVisibility() == View.VISIBLE) {
                CoinStatistic.reportAppDownloadFail(mContext, "" + 1);
              } else if (mCountDownContainer.getVisibility() == View.VISIBLE) {
                CoinStatistic.reportAppDownloadTimeFail(mContext);
              }
            }
        }
    }

    @Override
    public void onAppInstalled(String pkgName) {

        if (mAdInfo01 != null) {
            if (mAdInfo01.getPackageName() == null) {
                return;
            }
            // Installing the countdown app ends its countdown and reveals the list.
            if (mAdInfo01.getPackageName().equals(pkgName)) {
                endCountDown();
            }
        }
    }

    @Override
    public void onAppUninstalled(String pkgName) {

    }

    @Override
    public void onAppReplaced(String pkgName) {

    }

    @Override
    public void onAppAdsDataChanged(List<AppAdDataBean> datas) {
      
      // Changed data takes the same path as a successful request, including the three-item
      // minimum.
      onAppAdsRequestSuccess(datas);
    }

    @Override
    public void onAppAdsRequestStart() {

    }

    @Override
    public void onAppAdsRequestSuccess(List<AppAdDataBean> datas) {
      // Fewer than three ads cannot fill the countdown panel and two list slots, so this is
      // reported as a failure with code -1111111.
      if (datas == null || datas.size() < 3) {
          //数据小于3个也是取数据失败
        onAppAdsRequestFail(-1111111);
      } else {
        mAdInfoList = new ArrayList<AppAdDataBean>(datas);
        // Hints are removed first so that the onUserVisibleHint rerun takes the loaded branch and
        // picks a panel.
        runOnUI(new Runnable() {
          
          @Override
          public void run() {
            removeHintView();
            refreshAdInfo();
            onUserVisibleHint(isUserVisible());
          }
        });
      }
    }

    @Override
    public void onAppAdsRequestFail(int type) {
      LogUtils.e("hzw", "onAppAdsRequestFail:" + type);
      runOnUI(new Runnable() {
        
        @Override
        public void run() {
            // Once data has loaded, the hint views are gone and a later failure leaves the shown
            // ads in place.
            if (mLoadingView != null) {
              mLoadingView.setVisibility(View.GONE);
              mParseDateErrorView.setVisibility(View.VISIBLE);
            }
        }
      });
    }
}
