/*
 * A fragment that runs the slot-machine game. onViewCreated wires the views and, once the award
 * config is loaded, onRefresh builds the reel bitmaps: score prizes are drawn locally, and other
 * prizes get coloured placeholders that loaded icons later replace. A click on the play button
 * passes a debounce and a network check into startPlay, which draws a prize index, starts the
 * reels and requests the award while they spin. The flags awardSuccess and buying are shared by
 * the purchase callbacks, canWin and the reel result listener; they decide whether a matching
 * result stands or is turned into a loss before the prize dialog is shown. Local broadcasts mark
 * the start and end of each play and lock or unlock pager scrolling.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.DrawUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageLoader;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.ResourceIds;
import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.core.HttpAdapterFactory;
import com.evrotia.commerce.tokencoin.databean.CoinConfig;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDialogManager;
import com.evrotia.commerce.tokencoin.integralwall.main.award.IntegralwallAwardView;
import com.evrotia.commerce.tokencoin.integralwall.view.award.SlotMachine;
import com.evrotia.commerce.tokencoin.util.NetworkChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 积分墙-拉霸模式
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SlotMachineFragment extends BaseAwardFragment implements View.OnClickListener,
        View.OnLayoutChangeListener,
        IntegralWallManager.PurchaseListener,
        IntegralwallAwardView.AwardRefreshListener, AwardDialogManager.ResultCallback, SlotMachine.WinCallback {
    /**
     * 获取奖品成功
     */
    private boolean awardSuccess = false;
    /**
     * 购买中
     */
    private boolean buying = false;

    /**
     * Prize rate drawn for the current spin; it is null when the spin has no prize or the win was
     * reverted.
     */
    private CoinConfig.PrizeRate pendingPrize;
    /**
     * 待购买的商品
     */
    private CoinConfig.PrizeRes pendingCommodity;
    /**
     * 恢复界面后是否自动开始拉霸
     */
    private boolean pendingAutoPlay = false;

    /**
     * Time of the last accepted click, for the 300 ms debounce in onClick.
     */
    private long lastClickTime;

    private AwardManager integralWallManager;

    private ImageView sloganView;
    private SlotMachine slotMachine;
    private View playButton;
    /**
     * Shine animation on the play button; it is started and stopped with the fragment's
     * visibility.
     */
    private ShinyButtonDrawable slotBackground;
    private TextView remainingTimesView;

    private AwardDialogManager awardDisplayer;

    /**
     * Slot count captured at the start of each play and passed to the prize dialog.
     */
    private int rewardScore = 0;
    /**
     * 当前购买回调
     */
    private AwardCallback resultCallback;
    /**
     * 监听帐号变化
     */
    private AccountChangeListener accountListener;

    /**
     * Height threshold (490 dp) below which onLayoutChange shrinks the button margins.
     */
    private int minHeightPx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrawUtils.resetDensity(mContext);
        integralWallManager = AwardManager.getInstance(mContext);
        awardDisplayer = new AwardDialogManager(mContext, 3118, true);
        accountListener = new AccountChangeListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Uses the view the base class hands back if there is one; otherwise it inflates a fresh
        // layout without a parent, and the fragment framework attaches it.
        return rootView == null ? inflater.inflate(ResourceIds.LayoutRes.tokencoin_award_frag_slot, null) : rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A reused view skips initViews() and onRefresh(). Only the slogan image is set again,
        // because onDestroy() cleared it.
        if (getRootView() != null) {
            sloganView.setImageResource(ResourceIds.DrawableRes.tokencoin_award_ic_slots);
        } else {
            super.onViewCreated(view, savedInstanceState);
            initViews();
            // 如果积分墙还没初始化完毕， 则等待配置读取完毕后再加载界面
            if (integralWallManager.isConfigLoaded()) {
                onRefresh();
            } else {
                // onRefresh() runs later, when the award view reports that the config has loaded.
                getAwardView().addListener(this);
            }
        }
    }

    /**
     * Must run before onRefresh, which fills slotMachine with data.
     */
    private void initViews() {
        View rootView = getView();
        playButton = rootView.findViewById(ResourceIds.IdRes.tokencoin_btn_play_slot_machine);
        // 按钮使用软件绘制
        if (Build.VERSION.SDK_INT >= 11) {
            playButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        slotBackground = new ShinyButtonDrawable(mContext);
        playButton.setBackgroundDrawable(slotBackground);
        // Started before the button has been laid out, so width is still 0; the animation begins
        // when the button's layout calls setBounds.
        slotBackground.start();
        minHeightPx = DrawUtils.dip2px(490);
        rootView.addOnLayoutChangeListener(this);
        remainingTimesView = (TextView) rootView.findViewById(ResourceIds.IdRes.tokencoin_btn_play_slot_machine_remaining_times);
        rootView.findViewById(ResourceIds.IdRes.tokencoin_btn_play_slot_machine).setOnClickListener(this);

        slotMachine = (SlotMachine) rootView.findViewById(ResourceIds.IdRes.tokencoin_award_slot_machine_view);
        slotMachine.setSlotMachineCallback(this);
        // x, y and z are the final reel positions; three equal values count as a win.
        slotMachine.setSlotMachineListener(new SlotMachine.ResultListener() {
            @Override
            public void onResult(int x, int y, int z) {
                if (mActivity == null || mActivity.isFinishing()) {
                    return; // Activity已经被销毁, 不需要进行操作
                }
                LogUtils.i("SlotGame", "实际结果：" + x + " " + y + " " + z);
                // A win only stands if the award request already succeeded. Otherwise the request
                // is cancelled, the pending prize is cleared, the reels are forced to a losing
                // result and clicks are blocked for 1200 ms before an empty prize dialog is shown.
                if (x == y && x == z) { // 结果轮子和选中轮子一致
                    if (awardSuccess) { // 获取积分成功并且结果轮子和选中轮子一致
                        awardDisplayer.showPrizeDialog(mActivity, pendingPrize,
                                pendingCommodity, rewardScore, false, 1,
                                integralWallManager.isAwardAvailable() ? SlotMachineFragment.this : null);
                    } else { // 结果轮子和选中轮子一致但获取积分失败
                        // Routed through onPurchaseFailed so that awardSuccess and buying are
                        // reset the same way as for a real failure.
                        onPurchaseFailed(new CommodityInfo("failed", 0, null), -11111);
                        HttpAdapterFactory.getLowConcurrencyAdapter(mContext).cancelTask("https://wall.example/IntegralWall/accountOper");
                        pendingPrize = null;
                        pendingCommodity = null;
                        slotMachine.forceLosingResult(z); // 把结果改为失败结果
                        slotMachine.setClickable(false);
                        slotMachine.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mActivity == null || mActivity.isFinishing()) {
                                    return; // Activity已经被销毁, 不需要进行操作
                                }
                                slotMachine.setClickable(true);
                                awardDisplayer.showPrizeDialog(mActivity, pendingPrize,
                                        pendingCommodity, rewardScore, false, 1,
                                        integralWallManager.isAwardAvailable() ? SlotMachineFragment.this : null);
                            }
                        }, 1200);
                    }
                } else { // 结果轮子和选中轮子不一致
                    // A non-matching result means no prize, so the dialog receives null prize and
                    // commodity.
                    pendingPrize = null;
                    pendingCommodity = null;
                    awardDisplayer.showPrizeDialog(mActivity, pendingPrize,
                            pendingCommodity, rewardScore, false, 1,
                            integralWallManager.isAwardAvailable() ? SlotMachineFragment.this : null);
                }
                // Sent on every result path once the activity is alive; in the delayed path they
                // go out before the dialog appears.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(
                        "BROADCAST_ACTION_END_PLAY_SLOT"));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(
                        "BROADCAST_ACTION_CAN_SCROLL_VIEW_PAGER"));
            }
        });

        sloganView = (ImageView) findViewById(ResourceIds.IdRes.tokencoin_award_slot_slogan);
    }

    @Override
    public void onLayoutChange(View rootView, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playButton.getLayoutParams();
        // Margins are set only when they differ from 15 dp, because setLayoutParams requests
        // another layout, which would call this listener again; taller layouts leave the margins
        // unchanged.
        if (rootView.getHeight() < minHeightPx && (layoutParams.topMargin != DrawUtils.dip2px(15) || layoutParams.bottomMargin != DrawUtils.dip2px(15))) {
            layoutParams.topMargin = DrawUtils.dip2px(15);
            layoutParams.bottomMargin = DrawUtils.dip2px(15);
            playButton.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within 300 ms of the last accepted one are ignored, including auto-play
        // performClick calls; abs also covers a clock set backwards.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 300) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (v.getId() == ResourceIds.IdRes.tokencoin_btn_play_slot_machine) { // 开始拉霸
            if (!NetworkChecker.isNetworkConnected(mContext)) {
                Toast.makeText(mContext, ResourceIds.StringRes.tokencoin_no_network, Toast.LENGTH_SHORT).show();
                return;
            }
            startPlay();
        }
    }

    /**
     * 开始拉霸
     */
    private void startPlay() {
        // Guards: an account is required, no purchase may be in flight, and the reels must have
        // stopped.
        if (AccountManager.getInstance(mContext).getAccountInfo().getAccountId() == null) {
            LogUtils.e("SlotGame", "account is null!");
            return;
        }

        if (buying) {
            LogUtils.i("SlotGame", "购买中．．．");
            return;
        }

        if (!slotMachine.isSpinnable()) { // 拉霸还未停止
            return;
        }

        // Marking the previous callback finished makes late responses from an earlier purchase be
        // ignored.
        if (resultCallback != null) {
            resultCallback.markFinished();
        }
        resultCallback = null;
        awardSuccess = false;
        buying = false;
        pendingCommodity = null;
        pendingPrize = null;
        rewardScore = integralWallManager.getSlotCount();

        // Stays -1 when there is no award list, or when drawPrizeIndex returns a negative other
        // than -100; then the reels spin and no award is requested.
        int selection = -1;
        ArrayList<CoinConfig.PrizeRate> prizeRates = integralWallManager.getAwardList();
        if (prizeRates != null && prizeRates.size() > 0) {
            selection = integralWallManager.drawPrizeIndex();
            if (selection >= 0) {
                CoinConfig.PrizeRate prizeRate = prizeRates.get(selection);
                if (prizeRate.type != 1) {
                    pendingCommodity = integralWallManager.getCommodityItem(prizeRate.type);
                    if (pendingCommodity == null) { // 该类型的奖品全部领完了，给予最小抽赏
                        // A sold-out commodity type swaps selection for the value of
                        // getLotteryCost(), which later indexes prizeRates; pendingCommodity stays
                        // null.
                        selection = integralWallManager.getLotteryCost();
                        LogUtils.e("SlotGame", "play:没有可用的奖品！给予最小积分奖品(" + selection + ")");
                    }
                }
            } else if (selection == -100) { // 抽奖次数已用完
                LogUtils.i("SlotGame", "抽奖次数已用完");
                onTimesExhausted();
                CoinStatistic.reportStartBu(mContext, true);
                return;
            }
        }

        CoinStatistic.reportStartBu(mContext, false);
        // The reels start before the award request, so the request may finish before or after they
        // stop; canWin and the result listener read the flags at that moment.
        slotMachine.startSpin(selection);
        updateRemainingTimes();

        if (selection >= 0) {
            // Set here and cleared by the purchase callbacks, or at once for score prizes.
            buying = true;
            final CoinConfig.PrizeRate prizeRate = prizeRates.get(selection);
            pendingPrize = prizeRate;
            // For non-score prizes the award is dispatched before the success flags are set; both
            // paths are skipped once this callback is marked finished.
            resultCallback = new AwardCallback() {
                @Override
                public void onPurchaseSuccess(CommodityInfo info) {
                    if (!isFinished()) {
                        if (pendingPrize != null && pendingPrize.type != 1) {
                            integralWallManager.dispatchAward(pendingPrize.type, info, AwardListener.From.SLOT);
                        }
                        SlotMachineFragment.this.onPurchaseSuccess(info);
                    }
                }

                @Override
                public void onPurchaseFailed(CommodityInfo info, int errorCode) {
                    if (!isFinished()) {
                        SlotMachineFragment.this.onPurchaseFailed(info, errorCode);
                    }
                }
            };
            // Score prizes are converted with no listener and counted as a success at once,
            // without waiting for a reply.
            if (prizeRate.type == 1) {
                integralWallManager.convertScore(pendingPrize.score, null, true);
                awardSuccess = true;
                buying = false;
            } else {
                integralWallManager.buyCommodity(prizeRate.type, pendingCommodity, resultCallback);
            }
        }
        // Sent whenever the reels start, with or without a prize.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(
                "BROADCAST_ACTION_BEGIN_PLAY_SLOT"));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(
                "BROADCAST_ACTION_CAN_NOT_SCROLL_VIEW_PAGER"));
    }

    /**
     * Shows nothing without an account, otherwise " (n)" when the remaining count n is at least 0,
     * e.g. 3 gives " (3)"; a negative count also shows nothing.
     */
    private void updateRemainingTimes() {
        String format = "";
        if (AccountManager.getInstance(mContext).getAccountInfo().getAccountId() == null) {
            remainingTimesView.setText(format);
            return;
        }
        if (integralWallManager.getRemainingTimes() >= 0) {
            format = " (" + integralWallManager.getRemainingTimes() + ")";
        }
        remainingTimesView.setText(format);
    }

    @Override
    public void onPurchaseSuccess(CommodityInfo info) {
        // Sets the flags read by canWin and by the reel result listener.
        LogUtils.i("SlotGame", "获取奖品成功：" + info.name);
        awardSuccess = true;
        buying = false;
    }

    /**
     * 抽奖次数已用完
     */
    private void onTimesExhausted() {
        awardDisplayer.showNoPlayTimesDialog(mActivity);
    }

    /**
     * 加载奖品图片
     *
     * @param i   奖品序号
     * @param url 奖品图片地址
     */
    private void loadSlotImage(final int i, String url) {
        // On success the placeholder at index i is replaced by the loaded bitmap and the reels
        // redraw.
        AsyncImageManager.getInstance(mContext).loadImage("", url, null, null, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
            @Override
            public void imageLoadSuccess(String url, Bitmap bitmap, String imageUrl) {
                slotMachine.getData().set(i, bitmap);
                slotMachine.invalidate();
            }
        });
    }

    /**
     * Writes "$" + score, e.g. "$50", onto the coin bitmap. It is centred within a band from 34%
     * to 80% of the width: with width 100, band width 46 and text width 20, startX = 34 + 13 = 47.
     * The baseline is height/2 - descent + (bottom - top)/2.
     */
    private void drawPrizeText(Bitmap rewardBmp, int score) {
        // 绘制文字
        String rewardText = "$" + score;
        Canvas c = new Canvas(rewardBmp);
        Paint rewardPaint = new Paint();
        rewardPaint.setStyle(Paint.Style.FILL);
        rewardPaint.setFakeBoldText(true);
        rewardPaint.setTextSize(DrawUtils.dip2px(16)); // 基准字体尺寸
        rewardPaint.setColor(0xFFE9A232);
        float textWidth = rewardPaint.measureText(rewardText);
        Paint.FontMetrics fontMetrics = rewardPaint.getFontMetrics();
        float descent = fontMetrics.descent;
        float baseline = rewardBmp.getHeight() / 2 - descent;
        float descentFix = (fontMetrics.bottom - fontMetrics.top) / 2;
        baseline += descentFix;
        float suggestWidth = 0.46f * rewardBmp.getWidth();
        float startX = 0.34f * rewardBmp.getWidth();
        startX += (suggestWidth - textWidth) / 2;
        c.drawText(rewardText, startX, baseline, rewardPaint);
    }

    @Override
    public void onPurchaseFailed(CommodityInfo info, int errorCode) {
        LogUtils.i("SlotGame", "获取奖品失败(" + errorCode + ")：" + info.name);
        awardSuccess = false;
        buying = false;
    }

    @Override
    public void onRefresh() {
        // Eight placeholder colours; each non-score prize takes the next one from the front and
        // removes it.
        ArrayList<Integer> integers = new ArrayList<Integer>(Arrays.asList(0xFF0000FF,
                0xFF00FFFF, 0xFF444444, 0xFF00FF00, 0xFFFF00FF, 0xFFFFFF00, 0xFFCCCCCC, 0xFFFF0000));
        CopyOnWriteArrayList<Bitmap> bitmaps = new CopyOnWriteArrayList<Bitmap>();
        ArrayList<CoinConfig.PrizeRate> rates = integralWallManager.getAwardList();
        for (CoinConfig.PrizeRate prizeRate : rates) {
            if (prizeRate.type == 1) { // 积分奖品
                // The copy is a mutable ARGB_8888 bitmap, so text can be drawn onto it.
                Bitmap rewardBmp = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableRes.tokencoin_slot_coin).copy(Bitmap.Config.ARGB_8888, true);
                drawPrizeText(rewardBmp, prizeRate.score);
                bitmaps.add(rewardBmp);
            } else {
                CoinConfig.PrizeDesc prizeDesc = integralWallManager.getAwardDetail(prizeRate.type);
                // Placeholder 10 px wide and 50 dp high, shown until loadSlotImage replaces it.
                Bitmap bitmap = Bitmap.createBitmap(10, DrawUtils.dip2px(50), Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(bitmap);
                Integer integer = integers.get(0);
                integers.remove(integer);
                canvas.drawColor(integer);
                bitmaps.add(bitmap);
                // size() - 1 is the slot just added, so reel order matches the order of
                // getAwardList.
                loadSlotImage(bitmaps.size() - 1, prizeDesc.icon);
            }
        }
        int endTime = (int) integralWallManager.getEndTime();
        // The three reels stop 500 ms apart, starting at the configured end time.
        SlotMachine.setSpinDurations(endTime, endTime + 500, endTime + 1000);
        slotMachine.setData(bitmaps);
        awardDisplayer.requestAd();
    }

    @Override
    public void onResult(boolean success, boolean autoPlay) {
        if (autoPlay && isFragmentValid()) {
            if (success) {
                pendingAutoPlay = autoPlay;
            } else {
                playButton.performClick();
            }
        }
    }

    @Override
    public boolean canWin(int selection) {
        return !buying && awardSuccess;
    }

    /**
     * Only account id changes matter here; the label is refreshed on the UI thread. It is
     * registered in onResume and removed in onPause.
     */
    private class AccountChangeListener implements AccountManager.AccountListener {

        @Override
        public void onIntegralChanged(int integral) {

        }

        @Override
        public void onDiamondChanged(int diamond) {

        }

        @Override
        public void onAccountIdChanged(AccountInfo accountInfo, boolean oldAccountLogin) {
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    updateRemainingTimes();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountManager.getInstance(mContext).addListener(accountListener);
        updateRemainingTimes();
        // pendingAutoPlay is consumed once; playButton is null until initViews has run.
        if (pendingAutoPlay && playButton != null) {
            pendingAutoPlay = false;
            playButton.performClick();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        AccountManager.getInstance(mContext).removeListener(accountListener);
    }

    @Override
    public void onDestroy() {
        // Clears the ad, detaches from the award view and drops the slogan image; onViewCreated
        // sets the image again if the view is reused.
        awardDisplayer.clearAd();
        if (getAwardView() != null) {
            getAwardView().removeListener(this);
        }
        sloganView.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    protected void onUserVisibleHint(boolean isUserVisible) {
        // slotMachine is null until initViews has run; visibility toggles both the reels and the
        // button shine.
        if (slotMachine != null) {
            slotMachine.setKeepRunning(isUserVisible);
            if (isUserVisible) {
                slotBackground.start();
            } else {
                slotBackground.stop();
            }
        }
    }

    /**
     * Purchase listener with a finished flag, which lets startPlay retire older callbacks;
     * subclasses check isFinished before acting.
     */
    public static abstract class AwardCallback implements IntegralWallManager.PurchaseListener {

        private boolean finished = false;

        public void markFinished() {
            this.finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

    }

}
