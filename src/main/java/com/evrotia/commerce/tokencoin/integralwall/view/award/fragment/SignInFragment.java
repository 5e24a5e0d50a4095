/*
 * Runs a daily sign-in screen in which each sign-in reveals one of seven puzzle pieces and pays
 * that day's reward, and a completed set unlocks a scratch card with a lottery prize. onCreate
 * wires the AwardManager singleton, a dialog helper and a local broadcast receiver. updateViews
 * redraws every state-dependent view from AwardManager whenever the page is built or becomes
 * visible. A tap on the sign button calls wallManager.signIn, and its callbacks run
 * handleSignResult on the UI thread to animate the new piece and grant the reward. On day seven
 * enableScratch arms the card, and the first touch draws, saves and renders the prize through
 * loadBigPrize and showPrize.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.ResourceIds.AnimRes;
import com.evrotia.commerce.tokencoin.ResourceIds.DimenRes;
import com.evrotia.commerce.tokencoin.ResourceIds.DrawableRes;
import com.evrotia.commerce.tokencoin.ResourceIds.IdRes;
import com.evrotia.commerce.tokencoin.ResourceIds.LayoutRes;
import com.evrotia.commerce.tokencoin.ResourceIds.StringRes;
import com.evrotia.commerce.tokencoin.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.CoinConfig;
import com.evrotia.commerce.tokencoin.databean.CommodityIconInfo;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperHttpHandler;
import com.evrotia.commerce.tokencoin.http.TokenCoinOperation;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.main.award.AwardDialogManager;
import com.evrotia.commerce.tokencoin.integralwall.view.award.fragment.AnimationHelper.EmptyAnimationListener;
import com.evrotia.commerce.tokencoin.integralwall.view.award.ScratchRelativeLayout;
import com.evrotia.commerce.tokencoin.util.NetworkChecker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @des 积分墙签到界面
 */
public class SignInFragment extends BaseAwardFragment implements View.OnClickListener {


    private ScratchRelativeLayout scratchLayout;
    private TextView signButton;
    private TextView signDaysHint;
    /**
     * Seven puzzle-piece views indexed 1 to 7; a piece is VISIBLE when its index appears in
     * getSignPuzzleList or has just been drawn by drawSignPuzzle.
     */
    private View pluzzView01;
    private View pluzzView02;
    private View pluzzView03;
    private View pluzzView04;
    private View pluzzView05;
    private View pluzzView06;
    private View pluzzView07;
    private View scratchHint;
    private View prizeContainer;
    private View notiSwitch;
    private ImageView signImage;

    /**
     * Cached copies of AwardManager state, refreshed by updateViews and handleSignResult; the
     * piece animation's end callback reads signDays to decide whether to arm the scratch card.
     */
    private boolean signedIn = false;
    private int signDays;
    /**
     * Set true just before signIn is called and cleared in its callbacks, so a second tap cannot
     * send another sign-in request while one is outstanding.
     */
    private boolean requesting = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or the
     * receiver outlives the fragment.
     */
    private BroadcastReceiver signInReceiver;

    private AwardManager wallManager;
    private AwardDialogManager awardDialogHelper;

    /**
     * Time of the last accepted click, used by onClick to drop taps that come within 500 ms of it.
     */
    private long lastClickTime;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the token coin manager from its stored parameters before AwardManager is
        // fetched and used below.
        TokenCoinManager.getInstance(getApplicationContext()).initWithStoredParams();
        wallManager = AwardManager.getInstance(getApplicationContext());
        // Built once per fragment; handleSignResult uses it to show prize dialogs and onDestroy
        // releases its ad through clearAd.
        awardDialogHelper = new AwardDialogManager(getApplicationContext(), 3116, false);
        // An ad is preloaded only while a sign-in is still possible today.
        if (!wallManager.isSignedInToday()) {
            awardDialogHelper.requestAd();
        }
        CoinStatistic.reportCheckInFailAlt(getApplicationContext());
        signInReceiver = new SignInReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("broadcast_action_sign_in");
        // Registering through LocalBroadcastManager means only broadcasts sent inside this process
        // with the action "broadcast_action_sign_in" reach SignInReceiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(signInReceiver, intentFilter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class hands back an existing view, that view is returned unchanged and no
        // second layout listener is added; inflation happens only when it returns null.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(LayoutRes.tokencoin_award_sign_in_layout, null);
            final View container0 = contentView;
            // The real height is known only after the first layout pass, so the check runs in a
            // global layout callback.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself at once, so the check runs a single time per
                    // inflated view.
                    container0.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // The threshold is min height minus one and a half top margins in integer
                    // pixels: with 400 and 20 it is 400 − 30 = 370, and a container of 360 px
                    // drops the pieces container's bottom margin to 0 to gain room.
                    if (container0.getHeight() < (getResources().getDimensionPixelOffset(DimenRes.tokencoin_award_min_height)
                            - getResources().getDimensionPixelOffset(DimenRes.tokencoin_award_fragment_margin_top) * 3 / 2)) {
                        View pluzzes = container0.findViewById(IdRes.tokencoin_award_pluzzes_container);
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pluzzes.getLayoutParams();
                        lp.bottomMargin = 0;
                        pluzzes.setLayoutParams(lp);
                    }
                }
            });
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        // A non-null root view means the views were bound earlier; only the image and background
        // that onDestroy clears are restored here.
        if (getRootView() != null) {
            signImage.setImageResource(DrawableRes.tokencoin_award_frag_ic_sign_in);
            prizeContainer.setBackgroundResource(DrawableRes.tokencoin_sign_prize_bg);
        } else {
            // First build: views are bound by initViews, which must run before updateViews because
            // updateViews dereferences the fields it sets.
            super.onViewCreated(contentView, savedInstanceState);
            initViews();
            // The long-press toggle is attached only while test mode is already on; after
            // switching it off the listener stays until the view is built again.
            if (AwardManager.isTestMode()) {
                contentView.findViewById(IdRes.tokencoin_award_sign_test)
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                AwardManager.setTestMode(!AwardManager.isTestMode());
                                LogUtils.i("hzw", "测试模式：" + AwardManager.isTestMode());
                                Toast.makeText(getApplicationContext(), "测试模式：" + AwardManager.isTestMode(), Toast.LENGTH_SHORT).show();
                                return true;
                            }
                        });
            }
            updateViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onUserVisibleHint(boolean isVisible) {
        super.onUserVisibleHint(isVisible);
        // Redraws on each return to visibility so a sign-in done while the page was hidden, for
        // example through SignInReceiver, shows up.
        if (isVisible) {
            updateViews();
        }
    }

    private void initViews() {
        signButton = (TextView) findViewById(IdRes.tokencoin_award_sign_btn);
        signButton.setOnClickListener(this);

        pluzzView01 = findViewById(IdRes.tokencoin_award_sign_pluzz_01);
        pluzzView02 = findViewById(IdRes.tokencoin_award_sign_pluzz_02);
        pluzzView03 = findViewById(IdRes.tokencoin_award_sign_pluzz_03);
        pluzzView04 = findViewById(IdRes.tokencoin_award_sign_pluzz_04);
        pluzzView05 = findViewById(IdRes.tokencoin_award_sign_pluzz_05);
        pluzzView06 = findViewById(IdRes.tokencoin_award_sign_pluzz_06);
        pluzzView07 = findViewById(IdRes.tokencoin_award_sign_pluzz_07);

        // Pieces listed by AwardManager are shown: a list [1, 3] makes pieces one and three
        // visible, values outside 1 to 7 are ignored, and a null list leaves the layout's own
        // visibility.
        JSONArray array = wallManager.getSignPuzzleList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                int puzzleIndex = array.optInt(i);
                switch (puzzleIndex) {
                    case 1:
                        pluzzView01.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        pluzzView02.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        pluzzView03.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        pluzzView04.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        pluzzView05.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        pluzzView06.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        pluzzView07.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;

                }
            }
        }

        // The card starts locked; only enableScratch allows scratching.
        scratchLayout = (ScratchRelativeLayout) findViewById(IdRes.tokencoin_scratch_view);
        scratchLayout.setAwardView(getAwardView());
        scratchLayout.setCanScratch(false);
        scratchHint = findViewById(IdRes.tokencoin_sign_scratch_hint);

        signDaysHint = (TextView) findViewById(IdRes.tokencoin_award_sign_days_hint);
        notiSwitch = findViewById(IdRes.tokencoin_award_noti_switch);
        notiSwitch.setOnClickListener(this);
        // The switch mirrors the stored notify preference and is hidden entirely when
        // isExtraEnabled returns true.
        notiSwitch.setSelected(wallManager.shouldNotify());
        notiSwitch.setVisibility(wallManager.isExtraEnabled() ? View.GONE : View.VISIBLE);

        signImage = (ImageView) findViewById(IdRes.tokencoin_award_sign_test);

        prizeContainer = findViewById(IdRes.tokencoin_sign_puzzle_prize_container);
    }


    /**
     * Resets every state-dependent view to a baseline and then reapplies AwardManager state, so
     * repeated calls never keep visibility or listeners left from an earlier state.
     */
    private void updateViews() {
        notiSwitch.setSelected(wallManager.shouldNotify());
        signDays = wallManager.getSignInDays();
        signedIn = wallManager.isSignedInToday();
        // The count shown is signDays when today is signed and signDays − 1 otherwise:
        // getSignInDays 4 with no sign-in today shows 3.
        signDaysHint.setText(String.format(getString(StringRes.tokencoin_award_sign_days), "" + (signedIn ? signDays : signDays - 1)));
        // The prize area stays hidden unless the day-seven branch below calls showPrize.
        findViewById(IdRes.tokencoin_sign_puzzle_prize_container).setVisibility(View.GONE);

        signButton.setClickable(false);

        // Baseline: cover visible but locked, touch and scratch listeners detached, all seven
        // pieces hidden.
        findViewById(IdRes.tokencoin_award_signed_in_btn).setVisibility(View.GONE);
        scratchLayout.setVisibility(View.VISIBLE);
        scratchHint.setVisibility(View.GONE);
        scratchLayout.setCanScratch(false);
        scratchLayout.setOnTouchListener(null);
        scratchLayout.setScratchListener(null);
        findViewById(IdRes.tokencoin_award_sign_pluzz_01).setVisibility(View.GONE);
        findViewById(IdRes.tokencoin_award_sign_pluzz_02).setVisibility(View.GONE);
        findViewById(IdRes.tokencoin_award_sign_pluzz_03).setVisibility(View.GONE);
        findViewById(IdRes.tokencoin_award_sign_pluzz_04).setVisibility(View.GONE);
        findViewById(IdRes.tokencoin_award_sign_pluzz_05).setVisibility(View.GONE);
        findViewById(IdRes.tokencoin_award_sign_pluzz_06).setVisibility(View.GONE);
        findViewById(IdRes.tokencoin_award_sign_pluzz_07).setVisibility(View.GONE);

        // After the reset, the pieces in the stored list are shown again, as in initViews.
        JSONArray array = wallManager.getSignPuzzleList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                int puzzleIndex = array.optInt(i);
                switch (puzzleIndex) {
                    case 1:
                        pluzzView01.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        pluzzView02.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        pluzzView03.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        pluzzView04.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        pluzzView05.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        pluzzView06.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        pluzzView07.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;

                }
            }
        }
        // The signed-in marker and a non-clickable button go together; otherwise the button
        // accepts taps.
        if (signedIn) {
            signButton.setClickable(false);
            findViewById(IdRes.tokencoin_award_signed_in_btn).setVisibility(View.VISIBLE);
        } else {
            signButton.setClickable(true);
        }

        if (!signedIn && signDays == 1) {
        }

        // On day seven after signing, hasScratchPuzzle decides between hiding the cover and
        // rendering the saved result with showPrize, or arming the card with enableScratch.
        if (signDays == 7 && signedIn) {
            if (wallManager.hasScratchPuzzle()) {
                scratchLayout.setVisibility(View.GONE);
                showPrize();
            } else {
                enableScratch();
            }
        }

    }

    /**
     * Renders the saved scratch result under the cover; PrizeRate and PrizeRes are both built from
     * the same JSON object returned by getScratchResult.
     */
    private void showPrize() {
        findViewById(IdRes.tokencoin_sign_puzzle_prize_container).setVisibility(View.VISIBLE);
        JSONObject json = null;
        CoinConfig.PrizeRate prizeRate = null;
        CoinConfig.PrizeRes prizeRes = null;
        if (wallManager.hasScratchPuzzle()) {
            json = wallManager.getScratchResult();
            if (json != null) {
                prizeRate = new CoinConfig.PrizeRate(json);
                prizeRes = new CoinConfig.PrizeRes(json);
            }
        }

        // With no saved result the no-prize text replaces the prize text block.
        if (prizeRate == null) {
            LogUtils.e("hzw", "还未刮奖或未抽到奖品，不显示！");
            findViewById(IdRes.tokencoin_award_sigin_no_prize_text).setVisibility(View.VISIBLE);
            findViewById(IdRes.tokencoin_award_sign_big_prize_text_container).setVisibility(View.GONE);
        } else {
            ImageView imageView = (ImageView) findViewById(IdRes.tokencoin_award_sign_prize_icon);
            TextView prizeText = (TextView) findViewById(IdRes.tokencoin_award_sigin_prize_text);
            // Type 1 is coins: the coin drawable is shown with the score in the formatted string,
            // so score 50 yields that string with "50". Any other type loads the commodity icon by
            // id and shows its name.
            if (prizeRate.type == 1) {//金币
                imageView.setImageResource(DrawableRes.tokencoin_coin);
                prizeText.setText(String.format(getString(StringRes.tokencoin_get_prize_coins), "" + prizeRate.score));
            } else {//商品
                loadPrizeIcon(imageView, prizeRes.icon);
                prizeText.setText(prizeRes.name);
            }

            // Coin prizes hide the big-prize button; commodity prizes get a click handler that
            // builds a CommodityInfo from the saved resource, passes it to dispatchAwardFailed
            // with From.SIGN and reports a statistic.
            if (prizeRate.type == 1) {
                findViewById(IdRes.tokencoin_award_sign_btn_big_prize).setVisibility(View.GONE);

            } else {
                final CoinConfig.PrizeRes finalPrizeRes = prizeRes;
                final CoinConfig.PrizeRate finalPrizeRate = prizeRate;
                findViewById(IdRes.tokencoin_award_sign_btn_big_prize).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommodityInfo info = new CommodityInfo(finalPrizeRes.pkgName, 0, new CommodityIconInfo(finalPrizeRes.icon));
                        info.mapId = finalPrizeRes.mapId;
                        info.type = finalPrizeRate.type;
                        wallManager.dispatchAwardFailed(finalPrizeRate.type, info, AwardListener.From.SIGN);
                        CoinStatistic.reportPrizesGot(getApplicationContext());
                    }
                });

            }
        }
    }

    /**
     * Draws the lottery prize, saves it and grants it; round counts attempts starting at 1.
     */
    private void loadBigPrize(int round) {
        LogUtils.i("hzw", "getBigPrize");
        // rewards holds the type at index 0 and the amount at index 1; null means nothing can be
        // drawn, so nothing is saved and showPrize then shows the no-prize text.
        final int[] rewards = wallManager.drawLotteryReward();
        if (rewards == null) {
            LogUtils.e("hzw", "下发配置中没有大奖！");
            return;
        }
        CoinConfig.PrizeRate prizeRate = null;
        CoinConfig.PrizeRes prizeRes = null;
        // Both branches build the same PrizeRate; only non-coin types also need a commodity item
        // looked up by their type.
        if (rewards[0] == 1) {
            prizeRate = new CoinConfig.PrizeRate(rewards[0], rewards[1], -1);
        } else {
            prizeRate = new CoinConfig.PrizeRate(rewards[0], rewards[1], -1);
            prizeRes = wallManager.getCommodityItem(rewards[0]);
        }
        //  没有可用的现货商品
        if (rewards[0] != 1 && prizeRes == null) {
            // A missing commodity triggers a fresh draw: rounds 1 and 2 recurse and return, so at
            // most three draws happen, and only round 3 falls through to the fallback.
            if (round < 3) {
                LogUtils.i("hzw", "沒有可用的奖品，再次尝试获取奖品");
                loadBigPrize(round + 1);
                return;
            } else {
                LogUtils.e("hzw", "尝试" + round + "次后仍未找到奖品！");
            }
            // Fallback: a positive getPrizeCount becomes a coin prize of that amount with no
            // resource; a zero or negative count hides the prize text and saves nothing.
            int count = wallManager.getPrizeCount();
            if (count <= 0) {
                LogUtils.e("hzw", "未找到积分奖品！");
                findViewById(IdRes.tokencoin_award_sign_big_prize_text_container).setVisibility(View.GONE);
                return;
            } else {
                prizeRate = new CoinConfig.PrizeRate(1, count, 0);
            }

        }

        // Saved before granting because the touch handler calls showPrize right after this method
        // returns and reads this saved result.
        wallManager.saveScratchResult(prizeRate, prizeRes);
        if (prizeRate.type == 1) {//金币
            // Coin prizes are converted without a listener, so no dialog follows.
            wallManager.convertScore(prizeRate.score, null, true);
        } else {//商品
            final CoinConfig.PrizeRate finalPrizeRate = prizeRate;
            final CoinConfig.PrizeRes finalPrizeRes = prizeRes;
            // A failed purchase is retried exactly once with the same type and resource; a second
            // failure is only logged.
            wallManager.buyCommodity(prizeRate.type, prizeRes, new IntegralWallManager.PurchaseListener() {
                @Override
                public void onPurchaseSuccess(CommodityInfo commodity) {
                    wallManager.dispatchAward(finalPrizeRate.type, commodity, AwardListener.From.SIGN);
                }

                @Override
                public void onPurchaseFailed(CommodityInfo commodity, int error) {
                    LogUtils.i("hzw", "购买商品失敗,再尝试一次");
                    wallManager.buyCommodity(finalPrizeRate.type, finalPrizeRes, new IntegralWallManager.PurchaseListener() {
                        @Override
                        public void onPurchaseSuccess(CommodityInfo commodity) {
                            wallManager.dispatchAward(finalPrizeRate.type, commodity, AwardListener.From.SIGN);
                        }

                        @Override
                        public void onPurchaseFailed(CommodityInfo commodity, int error) {
                            LogUtils.i("hzw", "购买商品失敗!!!!");
                        }
                    });

                }
            });
        }
    }

    /**
     * Arms the scratch card: a touch listener draws the prize on the first press, and a scratch
     * listener fades the cover out once enough area is scratched.
     */
    private void enableScratch() {
        scratchHint.setVisibility(View.VISIBLE);
        scratchLayout.setCanScratch(true);
        scratchLayout.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener flag so the prize is drawn once however many presses follow; a new
            // listener from another enableScratch call starts it afresh.
            boolean touched = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //检测网络，
                    if (!NetworkChecker.isNetworkOK(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), StringRes.tokencoin_no_network, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                    // Later presses return false so the layout keeps handling the scratch gesture
                    // without drawing again.
                    if (touched) {
                        return false;
                    }
                    touched = true;
                    // The old result is cleared before drawing, so if loadBigPrize saves nothing,
                    // showPrize finds no result and shows the no-prize text.
                    wallManager.saveScratchResult((CoinConfig.PrizeRate) null, (CoinConfig.PrizeRes) null);
                    // Draw and render happen on the first press, so the prize is already laid out
                    // under the cover while it is scratched.
                    loadBigPrize(1);
                    showPrize();
                    if (scratchHint.getVisibility() == View.VISIBLE) {
                        // The hint is removed 1200 ms after the first press if it is still
                        // visible.
                        scratchLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scratchHint.setVisibility(View.GONE);
                            }
                        }, 1200);
                    }
                    CoinStatistic.reportCheckSuccessScratchAction(getApplicationContext());
                }
                // Returning false hands the event on to the layout's own touch handling, which
                // performs the scratching.
                return false;
            }
        });

        scratchLayout.setScratchListener(new ScratchRelativeLayout.ScratchListener() {
            // Makes the reveal happen once: after it is set, later rate changes do nothing.
            boolean completed = false;

            @Override
            public void onAreaRateChanged(float rate) {
                if (!completed) {
                    // rate is the scratched fraction of the card; at 0.3 or more, for example
                    // 0.32, scratching stops and the cover fades out over 1000 ms and is set GONE
                    // when the fade ends.
                    if (rate >= 0.3f) {
                        completed = true;
                        scratchLayout.setCanScratch(false);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                        alphaAnimation.setDuration(1000);
                        alphaAnimation.setAnimationListener(new EmptyAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                scratchLayout.setVisibility(View.GONE);
                            }
                        });
                        scratchLayout.startAnimation(alphaAnimation);
                        CoinStatistic.reportOpenMap(getApplicationContext());
                    }
                    // Above 0.1 the hint goes away, so a rate of 0.15 hides the hint without
                    // revealing the prize.
                    if (rate > 0.1) {
                        scratchHint.setVisibility(View.GONE);
                    }
                }
            }
        });
        CoinStatistic.reportCheckSuccessScratchFail(getApplicationContext());
    }


    /**
     * Applies a sign-in outcome on the UI thread; signedDayBefore is true when the server answered
     * error -11 and false after a successful request.
     */
    private void handleSignResult(boolean signedDayBefore) {

        // Skipped when the fragment is no longer valid, since all the views below would be
        // touched.
        if (isFragmentValid()) {
            signDays = wallManager.getSignInDays();
            signedIn = wallManager.isSignedInToday();
            // Same count rule as updateViews: signDays − 1 is shown until today is signed.
            signDaysHint.setText(String.format(getString(StringRes.tokencoin_award_sign_days), "" + (signedIn ? signDays : signDays - 1)));

            if (signedIn) {
                signButton.setClickable(false);
                findViewById(IdRes.tokencoin_award_signed_in_btn).setVisibility(View.VISIBLE);
            } else {
                signButton.setClickable(true);
            }
//          执行动画
            if (signedDayBefore) {
                signDays = wallManager.getSignInDays();
                if (signDays != 1) { //不是第一次签到，重复签到无效
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    StringRes.tokencoin_sign_in_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                    LogUtils.e("hzw", "不是第一天，重复签到无效");
                    return;
                }
            }
            // The drawn index picks the piece to reveal; values outside 1 to 7 are only logged,
            // and then no animation runs and no reward is paid because everything after depends on
            // destChild.
            int puzzleIndex = wallManager.drawSignPuzzle();
            View destChild = null;
            switch (puzzleIndex) {
                case 1:
                    destChild = pluzzView01;
                    break;
                case 2:
                    destChild = pluzzView02;
                    break;
                case 3:
                    destChild = pluzzView03;
                    break;
                case 4:
                    destChild = pluzzView04;
                    break;
                case 5:
                    destChild = pluzzView05;
                    break;
                case 6:
                    destChild = pluzzView06;
                    break;
                case 7:
                    destChild = pluzzView07;
                    break;
                default:
                    LogUtils.i("hzw", "addHasSignedPluzzActive error:" + puzzleIndex);
                    break;
            }
            if (destChild != null) {
                // The piece is made visible before the animation starts, and when it ends a count
                // of seven arms the scratch card using the signDays field as it is at that moment.
                Animation animation = AnimationUtils.loadAnimation(mContext, AnimRes.tokencoin_award_sign_pluzz_anim);
                destChild.setVisibility(View.VISIBLE);
                animation.setAnimationListener(new EmptyAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (signDays == 7) {//最后一个拼图，开启刮奖
                            enableScratch();
                        }
                    }
                });
                destChild.startAnimation(animation);
                if (signedDayBefore) {//重复签到，不购买商品
                    LogUtils.e("hzw", " 重复签到，不再购买");
                } else {//购买商品，等待动画执行完毕后，等待弹出奖励属性
                    // Start time for the dialog delay of 1500 minus elapsed time: a callback
                    // arriving after 400 ms waits 1100 ms, so the dialog appears about 1.5 s after
                    // this point.
                    final long time = System.currentTimeMillis();
                    // Today's reward as type at index 0 and amount at index 1; null means no
                    // reward, and a commodity type with no available item also ends here without a
                    // dialog.
                    final int[] rewards = wallManager.getSignInRewards();
                    if (rewards == null) {
                        LogUtils.e("hzw", "下发配置中没有当天奖品！");
                        return;
                    }
                    CoinConfig.PrizeRate prizeRate = null;
                    CoinConfig.PrizeRes prizeRes = null;
                    if (rewards[0] == 1) {
                        prizeRate = new CoinConfig.PrizeRate(rewards[0], rewards[1], -1);
                    } else {
                        prizeRate = new CoinConfig.PrizeRate(rewards[0], rewards[1], -1);
                        prizeRes = wallManager.getCommodityItem(rewards[0]);
                        if (prizeRes == null) {
                            LogUtils.i("hzw", "沒有可用的奖品");
                            return;
                        }
                    }
                    if (prizeRate.type == 1) {//金币
                        final CoinConfig.PrizeRate finalPrizeRate = prizeRate;
                        final CoinConfig.PrizeRes finalPrizeRes = prizeRes;
                        // For coins both success and failure of the conversion show the prize
                        // dialog, with the same delay.
                        wallManager.convertScore(prizeRate.score, new IntegralWallManager.PurchaseListener() {
                            @Override
                            public void onPurchaseSuccess(CommodityInfo commodity) {
                                runRecall();
                            }

                            @Override
                            public void onPurchaseFailed(CommodityInfo commodity, int error) {
                                runRecall();

                            }

                            private void runRecall() {
                                runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog needs a live activity, so it is skipped when
                                        // the activity is gone or finishing.
                                        if ((mActivity != null) && !mActivity.isFinishing()) {
                                            awardDialogHelper.showPrizeDialogWithoutCallback(mActivity, finalPrizeRate, finalPrizeRes, 1000, false, 2);
                                        }
                                    }
                                }, 1500 - (System.currentTimeMillis() - time));
                            }

                        }, true);
                    } else {//商品
                        final CoinConfig.PrizeRate finalPrizeRate = prizeRate;
                        final CoinConfig.PrizeRes finalPrizeRes = prizeRes;
                        // For commodities, the award is dispatched and the dialog shown only on a
                        // successful purchase; a failure is only logged.
                        wallManager.buyCommodity(prizeRate.type, prizeRes, new IntegralWallManager.PurchaseListener() {
                            @Override
                            public void onPurchaseSuccess(CommodityInfo commodity) {
                                wallManager.dispatchAward(finalPrizeRate.type, commodity, AwardListener.From.SIGN);
                                runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        if ((mActivity != null) && !mActivity.isFinishing()) {
                                            awardDialogHelper.showPrizeDialogWithoutCallback(mActivity, finalPrizeRate, finalPrizeRes, 1000, false, 2);
                                        }
                                    }
                                }, 1500 - (System.currentTimeMillis() - time));
                            }

                            @Override
                            public void onPurchaseFailed(CommodityInfo commodity, int error) {
                                LogUtils.e("hzw", "购买商品失敗");

                            }
                        });
                    }


                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted one are dropped; abs keeps a clock moved
        // backwards from blocking taps: taps at 1000 and 1300 ms keep only the first.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (v.getId() == IdRes.tokencoin_award_sign_btn) {
            if (!requesting) {
                // The check-in statistic is reported with the cached day count before the network
                // is checked, so offline taps are counted too.
                CoinStatistic.reportCheckIn(getApplicationContext(), signDays);
                if (!NetworkChecker.isNetworkOK(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), StringRes.tokencoin_no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!requesting) {
                    requesting = true;
                    // onSuccess clears requesting inside the UI runnable after handleSignResult;
                    // onFail clears it straight away on the calling thread.
                    wallManager.signIn(new TokenCoinOperHttpHandler.TokenCoinOperListener() {
                        @Override
                        public void onSuccess(TokenCoinOperation op, TokenCoinOperHttpHandler.TokenCoinResult result) {
                            if (isFragmentValid()) {
                                runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleSignResult(false);
                                        requesting = false;
                                    }
                                });

                            }
                        }

                        @Override
                        public void onFail(TokenCoinOperation op, int errorCode) {
                            if (isFragmentValid()) {
                                requesting = false;
                                // Error -11 is treated as already signed in, per the inline
                                // comment, and goes to handleSignResult(true); every other error
                                // only shows the failure toast.
                                if (errorCode == -11) {//已经签到
                                    runOnUI(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleSignResult(true);
                                        }
                                    });
                                } else {//其他失败，提示用户
                                    runOnUI(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(),
                                                    StringRes.tokencoin_sign_in_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                            }
                        }
                    });
                }

            }

        } else if (v.getId() == IdRes.tokencoin_award_noti_switch) {
            // The new selection state is persisted right away, and the statistic sends "1" for on
            // and "2" for off.
            notiSwitch.setSelected(!notiSwitch.isSelected());
            wallManager.setNotificationEnabled(notiSwitch.isSelected());
            if (notiSwitch.isSelected()) {
                Toast.makeText(mContext, StringRes.tokencoin_award_noti_switch_on, Toast.LENGTH_SHORT).show();
                CoinStatistic.reportPushClick(mContext, "1");
            } else {
                Toast.makeText(mContext, StringRes.tokencoin_award_noti_switch_off, Toast.LENGTH_SHORT).show();
                CoinStatistic.reportPushClick(mContext, "2");
            }
        }
    }


    /**
     * Tags the view with the icon id under the refresh-flag key, then asks AsyncImageManager to
     * load that id into it under the "tokencoin" group.
     */
    private void loadPrizeIcon(ImageView imageView, String id) {
        imageView.setTag(IdRes.tokencoin_tag_refresh_flag, id);
        AsyncImageManager.getInstance(getApplicationContext())
                .setImageView(imageView, "tokencoin", id, null, null);
    }

    @Override
    public void onDestroy() {
        // Releases the dialog helper's ad and the receiver from onCreate, then drops the image and
        // background that onViewCreated restores when the view is reused.
        awardDialogHelper.clearAd();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(signInReceiver);

        signImage.setImageBitmap(null);
        prizeContainer.setBackgroundDrawable(null);
        super.onDestroy();
    }

    /**
     * Starts a sign-in on request from inside the app: the broadcast is turned into a tap on the
     * sign button.
     */
    private class SignInReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_action_sign_in".equals(action)) {
                // Only when the views are bound and today is unsigned; performClick goes through
                // onClick, so the 500 ms debounce, the requesting guard and the network check all
                // still apply.
                if (signButton != null && !wallManager.isSignedInToday()) {
                    signButton.performClick();
                }
            }
        }
    }
}
