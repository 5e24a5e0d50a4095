/*
 * Runs the pet screen from one hub: a lazily created singleton owns every drawable layer and
 * dialog, draws them each frame, routes touches to them, and reacts to integer message codes
 * posted to its handler. Layers get the shared MessageHandler when they are built and post codes
 * back to it. handleMessage then flips boolean shown flags, switches the current page, or changes
 * pet data held in PetStateStore and PetNewFoodandCleanStatusBean. draw and dispatchTouchEvent
 * both read those flags, so a dialog appears and takes input only after its show code has been
 * handled. createInstance must run before getInstance, and after release getInstance throws.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.PropCache;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.PropData;
import com.sytadex.go.dynamicscreen.egg.facebook.FBGiftReceiveListActivity;
import com.sytadex.go.dynamicscreen.egg.facebook.FBShareConductor;
import com.sytadex.go.dynamicscreen.egg.facebook.GameSceneEntry;
import com.sytadex.go.dynamicscreen.egg.game.HamsterGameActivity;
import com.sytadex.go.dynamicscreen.egg.game.PlayMainActivity;
import com.sytadex.go.dynamicscreen.egg.game.SmallGameActivty;
import com.sytadex.go.dynamicscreen.egg.game.slotMachine.SlotMachineActivity;
import com.sytadex.go.dynamicscreen.egg.game.util.Utilities;
import com.sytadex.go.dynamicscreen.egg.gift.GiftDialog;
import com.sytadex.go.dynamicscreen.egg.network.SoundPlayer;
import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.tool.AdLoader;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SceneUtils;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.gamesdk.GomoFeedbackActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.unity3d.ads.UnityAds;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * 电子宠物总控制屏，管理各个FrameLayer
 *
 */
public class EggScreenController
{
	/**
	 * Process-wide instance set by createInstance and cleared by release; getInstance throws while
	 * it is null.
	 */
	private static EggScreenController sInstance;

	/**
	 * The shown flags below are the only visibility state draw and dispatchTouchEvent consult;
	 * each is set by a show message code and cleared by its matching hide code in MessageHandler.
	 */
	private boolean mIsGameStarted;
	private boolean mIsMiniGameLaunching;
	private boolean mIsSlotMachineShown;
	private boolean mIsSleepShown;
	private boolean mIsThemeShown;
	private boolean mIsShopShown;
	private boolean mIsDialogShow;
	private boolean mIsDialogShow2;
	private boolean mIsShare;

	/**
	 * Shared generator for the 200-in-1000 clean-score penalty rolls in the pill (20011) and game
	 * item (200010) cases.
	 */
	private Random mRandom;
	/**
	 * Page id, one of 10001 to 10004; draw and dispatchTouchEvent switch on it, and switchPage is
	 * the only method that changes it after construction.
	 */
	private int mCurrentPage;
	private View mParentView;

	/**
	 * Public so layers and outside code can post codes; every layer built in the constructor
	 * receives this same handler.
	 */
	public MessageHandler mMsgHandler;

	/**
	 * Shared store for pet state, level, item counts and clean score; most feeding and dialog
	 * cases read or change it.
	 */
	private PetStateStore mPetStateStore;
	private PetNewFoodandCleanStatusBean mPetNewStatsStore;
	/**
	 * Decoration store changed by message 50000 before the background renderer is refreshed.
	 */
	private HomeBgBean mBgInfoStore;

	private BottomMenuView mBottomMenuLayer;
	private LeaderboardButton mTaskLayer;
	private SettingButton mEffectLayer;
	private ProgressBarOverlay mProgressLayer;
	private CurrentScreenView mSceneLayer;

	// 状态相关Layer
	private PetSleepDialog mStatusNotificationLayer;
	private LevelUpView mWaterDropLayer;
	private SaveDialog mDialogLayer;
	private EggResultDialog mPopupLayer;
	private ScoreDialog mImageViewLayer;
	private LeaderboardDialog gameLayer;

	// 界面及Dialog相关Layer
	private EvolutionDialog mHamsterLayer;
	private EggDownloadDialog mMiniGameRewardLayer;
	private EggHomeController mPetAnimationPage;
	private EPMStatusBottomButtons mStatusBottomButtons;
	private ShopScreen mPetCleanHomePage;
	private StatusButtonPanel mEggShareHomePage;
	private PetRenderer mEPMPetAnimationLayer;
	private ThinkBubble mPetMassageLayer;
	private HomeBackgroundRenderer mEPMPetBGLayer;
	private GuideOverlay mEPMRequestSharLayer;
	private ShopNotEnoughGoldDialog mActiveServerDataDialogLayer;
	private LevelLockDialog mEPMShowPlayFlag;
	private EggGoodsInfoDialog mEPMSlotMachine;
	private MergeFailedDialog mEPMStatusNotificationLayer;
	private RewardReceivedDialog mEPMInsideThemeRewardDialog;
	private ShareRewardDialog mShareRewardDialog;

	/**
	 * Together with the flags that follow, these are reset to false in the constructor, so every
	 * dialog starts hidden.
	 */
	private boolean mIsSleepNotificationShown;
	private boolean mIsWaterDropLayerShown;

	/**
	 * Loaded from preferences in the constructor and cleared for good by message 40029, which also
	 * persists false.
	 */
	private boolean isShowNextVersionNotification;
	private GotchaDialog mEPMExpandPetUnLockDialog;
	private GotchaView mEPMExpandPetItemAddDialog;
	private FailDialogView mUnityAdDialog;
	private GotchaFailDialog mUnityAdSucceedDialog;
	private UnlockDialogView2 mUnityAdFailedDialog;
	private UnlockConditionDrawer mEPMUnLockSelectDialog;
	private UnlockDialogView mFatePetRecoveryAlertDialog;

	/**
	 * Show flags for the remaining dialogs; each is paired with a show code and a hide code in
	 * MessageHandler, and the show path ignores repeats while the flag is already true.
	 */
	private boolean mIsDialogShown;
	private boolean mIsPopupDialogShown;
	private boolean mIsHamsterDialogShown;
	private boolean mIsScoreDialogShown;
	private boolean mIsServerDataDialogShown;
	private boolean mIsShowPlayFlagShown;
	private boolean mIsExpandPetUnLockShown;
	private boolean mIsExpandPetItemAddLayerShown;
	private boolean mIsUnityAdDialogShown;
	private boolean mIsUnityAdSucceedShown;
	private boolean mIsUnityAdFailedShown;

	/**
	 * Builds every layer up front so that draw and touch handling only have to check visibility
	 * flags, never create objects; the page starts at 10001.
	 */
	private EggScreenController(View pParentView)
	{
		mRandom = new Random();
		mCurrentPage = 10001;
		mParentView = pParentView;

		// A Handler made with the no-argument constructor binds to the looper of the calling
		// thread, so the controller must be created on a thread that has a Looper, and every
		// message runs there.
		mMsgHandler = new MessageHandler();
		mPetStateStore = PetStateStore.getInstance(GameHelper.getContext());
		// Lets the state store post codes into the same queue the layers use.
		mPetStateStore.setHandler(mMsgHandler);
		mPetNewStatsStore = PetNewFoodandCleanStatusBean
				.getInstance(GameHelper.getContext());
		mBgInfoStore = HomeBgBean.getInstance(GameHelper.getContext());

		mBottomMenuLayer = new BottomMenuView(mMsgHandler);
		mTaskLayer = new LeaderboardButton(mMsgHandler);
		mEffectLayer = new SettingButton(mMsgHandler);
		mProgressLayer = new ProgressBarOverlay(mMsgHandler);
		mSceneLayer = new CurrentScreenView(mMsgHandler);

		// 状态相关的Layer
		mStatusNotificationLayer = new PetSleepDialog(mMsgHandler);
		mWaterDropLayer = new LevelUpView(mMsgHandler);
		mDialogLayer = new SaveDialog(mMsgHandler);
		mPopupLayer = new EggResultDialog(mMsgHandler);
		mImageViewLayer = new ScoreDialog(mMsgHandler);
		gameLayer = new LeaderboardDialog(mMsgHandler);

		// 界面Layer及Dialog
		mHamsterLayer = new EvolutionDialog(mMsgHandler);
		mMiniGameRewardLayer = new EggDownloadDialog(mMsgHandler);
		mPetAnimationPage = new EggHomeController(mMsgHandler);
		// This layer receives the controller itself rather than the handler.
		mStatusBottomButtons = new EPMStatusBottomButtons(this);
		mPetCleanHomePage = new ShopScreen(mMsgHandler);
		mEggShareHomePage = new StatusButtonPanel(mMsgHandler);
		mEPMPetAnimationLayer = new PetRenderer(mMsgHandler);
		mPetMassageLayer = new ThinkBubble(mMsgHandler);
		// The background renderer comes from its own singleton, so the controller shares it
		// instead of owning it; release does not touch it.
		mEPMPetBGLayer = HomeBackgroundRenderer.getInstance();
		mEPMRequestSharLayer = new GuideOverlay(mMsgHandler);
		mActiveServerDataDialogLayer = new ShopNotEnoughGoldDialog(mMsgHandler);
		mEPMShowPlayFlag = new LevelLockDialog(mMsgHandler);
		mEPMSlotMachine = new EggGoodsInfoDialog(mMsgHandler);
		mEPMStatusNotificationLayer = new MergeFailedDialog(mMsgHandler);
		mEPMInsideThemeRewardDialog = new RewardReceivedDialog(mMsgHandler);
		mShareRewardDialog = new ShareRewardDialog(mMsgHandler);

		mIsSleepNotificationShown = false;
		mIsWaterDropLayerShown = false;

		// Same preference file used by the share, garden and notice cases in MessageHandler.
		SharedPreferences sharedPre = GameHelper.getContext()
				.getSharedPreferences("egg_tool_prefrence_name",
						Context.MODE_PRIVATE);

		// Defaults to true when the key has never been written; message 40029 writes false.
		isShowNextVersionNotification = sharedPre.getBoolean(
				"key_is_needto_show_nextversionnotice", true);

		if (isShowNextVersionNotification)
		{
		}

		mEPMExpandPetUnLockDialog = new GotchaDialog(mMsgHandler);
		mEPMExpandPetItemAddDialog = new GotchaView(mMsgHandler);
		mUnityAdDialog = new FailDialogView(mMsgHandler);
		mUnityAdSucceedDialog = new GotchaFailDialog(mMsgHandler);
		mUnityAdFailedDialog = new UnlockDialogView2(mMsgHandler);
		mEPMUnLockSelectDialog = new UnlockConditionDrawer(mMsgHandler);
		mFatePetRecoveryAlertDialog = new UnlockDialogView(mMsgHandler);

		mIsDialogShown = false;
		mIsPopupDialogShown = false;
		mIsHamsterDialogShown = false;
		mIsScoreDialogShown = false;
		mIsServerDataDialogShown = false;
		mIsShowPlayFlagShown = false;
		mIsExpandPetUnLockShown = false;
		mIsExpandPetItemAddLayerShown = false;
		mIsUnityAdDialogShown = false;
		mIsUnityAdSucceedShown = false;
		mIsUnityAdFailedShown = false;

		// Copies flag 5 into the static SceneUtils.isSoundEnabled; while it is false, draw and
		// dispatchTouchEvent give the guide overlay first place.
		SceneUtils.isSoundEnabled = StatusFlags.getInstance(
				GameHelper.getContext()).getFlag5();

		// isSceneActive becomes true only for a SUCCESS result; any other Play services status,
		// such as missing or needing an update, sets it false.
		if (GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(GameHelper.getContext()) == ConnectionResult.SUCCESS)
		{
			SceneUtils.isSceneActive = true;
		} else
		{
			SceneUtils.isSceneActive = false;
		}
	}

	/**
	 * synchronized keeps two threads from building two controllers; once an instance exists the
	 * view argument is ignored and the first view stays in use.
	 */
	public synchronized static EggScreenController createInstance(View view)
	{
		if (sInstance == null)
		{
			sInstance = new EggScreenController(view);
		}
		return sInstance;
	}

	/**
	 * 获取已创建的EPMScreenController，未创建或已销毁时抛出异常
	 * 
	 * @return
	 */
	public static EggScreenController getInstance()
	{
		// Null both before createInstance and after release, which clears the field.
		if (sInstance == null)
		{
			throw new RuntimeException(
					"wrong call getInstance, EPMScreenControler has been destoried!");
		}
		return sInstance;
	}

	public View getView()
	{
		return mParentView;
	}

	/**
	 * Paint order sets the stacking: base layers first, then content for the current page, then
	 * each shown dialog in a fixed order, then the guide overlay, and the two dialog managers last
	 * so they sit on top.
	 */
	public void draw(Camera pCamera, Matrix pMatrix, Canvas pCanvas,
			Paint pPaint)
	{

		if (mBottomMenuLayer != null)
			mBottomMenuLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mEffectLayer != null)
			mEffectLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mTaskLayer != null)
			mTaskLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mProgressLayer != null)
			mProgressLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mSceneLayer != null)
			mSceneLayer.draw(pCamera, pMatrix, pCanvas, pPaint);

		// 绘制区分界面的功能
		switch (mCurrentPage)
		{
		case 10001:
			if (mEPMPetAnimationLayer != null)
			{
				// Any exception from the pet renderer is swallowed so the bubble, page controller
				// and dialogs still draw in the same frame.
				try
				{
					mEPMPetAnimationLayer
							.draw(pCamera, pMatrix, pCanvas, pPaint);
				} catch (Exception e)
				{
				}
			}
			if (mPetMassageLayer != null)
				mPetMassageLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
			if (mPetAnimationPage != null)
				mPetAnimationPage.draw(pCamera, pMatrix, pCanvas, pPaint);
			break;
		case 10002:
			if (mPetAnimationPage != null)
				mStatusBottomButtons.draw(pCamera, pMatrix, pCanvas, pPaint);
			break;
		case 10003:
			if (mPetCleanHomePage != null)
			{
				mPetCleanHomePage.draw(pCamera, pMatrix, pCanvas, pPaint);
			}
			break;
		case 10004:
			if (mEggShareHomePage != null)
			{
				mEggShareHomePage.draw(pCamera, pMatrix, pCanvas, pPaint);
			}
			break;
		default:
			break;
		}

		// 绘制相关Dialog
		if (mIsSleepNotificationShown && mStatusNotificationLayer != null)
			mStatusNotificationLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsWaterDropLayerShown && mWaterDropLayer != null)
			mWaterDropLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsHamsterDialogShown && mHamsterLayer != null)
			mHamsterLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsMiniGameLaunching && mMiniGameRewardLayer != null)
		{
			mMiniGameRewardLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		}
		if (mIsDialogShown && mDialogLayer != null)
			mDialogLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsPopupDialogShown && mPopupLayer != null)
			mPopupLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsScoreDialogShown && mImageViewLayer != null)
			mImageViewLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsGameStarted && gameLayer != null)
			gameLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsServerDataDialogShown && mActiveServerDataDialogLayer != null)
			mActiveServerDataDialogLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsShowPlayFlagShown && mEPMShowPlayFlag != null)
			mEPMShowPlayFlag.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsSlotMachineShown && mEPMSlotMachine != null)
			mEPMSlotMachine.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsSleepShown && mEPMStatusNotificationLayer != null)
			mEPMStatusNotificationLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsThemeShown && mEPMInsideThemeRewardDialog != null)
			mEPMInsideThemeRewardDialog.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsShopShown && mShareRewardDialog != null)
			mShareRewardDialog.draw(pCamera, pMatrix, pCanvas, pPaint);
		if (mIsExpandPetUnLockShown && mEPMExpandPetUnLockDialog != null)
		{
			mEPMExpandPetUnLockDialog.draw(pCamera, pMatrix, pCanvas, pPaint);
		}
		if (mIsDialogShow && mEPMUnLockSelectDialog != null)
		{
			mEPMUnLockSelectDialog.draw(pCamera, pMatrix, pCanvas, pPaint);
		}
		if (mIsDialogShow2 && mFatePetRecoveryAlertDialog != null)
		{
			mFatePetRecoveryAlertDialog.draw(pCamera, pMatrix, pCanvas, pPaint);
		}
		if (mIsExpandPetItemAddLayerShown && mEPMExpandPetItemAddDialog != null)
		{
			mEPMExpandPetItemAddDialog.draw(pCamera, pMatrix, pCanvas, pPaint);
		}
		if (mIsUnityAdDialogShown && mUnityAdDialog != null)
		{
			mUnityAdDialog.draw(pCamera, pMatrix, pCanvas, pPaint);
		}
		if (mIsUnityAdSucceedShown && mUnityAdSucceedDialog != null)
		{
			mUnityAdSucceedDialog.draw(pCamera, pMatrix, pCanvas, pPaint);
		}
		if (mIsUnityAdFailedShown && mUnityAdFailedDialog != null)
		{
			mUnityAdFailedDialog.draw(pCamera, pMatrix, pCanvas, pPaint);
		}

		// When the SceneUtils flag is false the guide overlay draws above all dialogs drawn so
		// far.
		if (!SceneUtils.isSoundEnabled)
		{
			if (mEPMRequestSharLayer != null)
				mEPMRequestSharLayer.draw(pCamera, pMatrix, pCanvas, pPaint);
		} else if (isShowNextVersionNotification)
		{
		}

		// The menu red point is recomputed every frame from whether the share page reports a task
		// showing.
		if ((mBottomMenuLayer != null) && (mEggShareHomePage != null))
		{
			mIsShare = mEggShareHomePage.isTaskShowing();
			mBottomMenuLayer.setShowRedPoint(mIsShare);
		}

		// These managers draw after everything else, so their dialogs are always topmost.
		EPMSimpleDialogController.getInstance().draw(pCamera, pMatrix, pCanvas,
				pPaint);
		DialogManager.getInstance().draw(pCamera, pMatrix, pCanvas, pPaint);
	}

	/**
	 * Returns true when some layer consumed the event. Priority is fixed: guide overlay, then the
	 * first shown dialog in the chain, then the two dialog managers, then base layers and the
	 * current page, stopping at the first consumer.
	 */
	public boolean dispatchTouchEvent(MotionEvent pMotionEvent)
	{
		boolean ret = false;

		// Only a consumed event returns here; otherwise dispatch carries on to the dialogs.
		if (!SceneUtils.isSoundEnabled)
		{
			ret |= mEPMRequestSharLayer.onTouchEvent(pMotionEvent);
			if (ret)
				return ret;
		} else if (isShowNextVersionNotification)
		{
		}

		// This check runs on every touch. For example bestLevel 16, petType 0 and a renderer with
		// isExpandPetLoaded false set the hamster dialog flag, so the dialog keeps returning until
		// the renderer loads the expanded pet or the level and type rules stop matching.
		int bestLevel = PetStateStore.getInstance(GameHelper.getContext())
				.getBestLevel();
		int petType = PetStateStore.getInstance(GameHelper.getContext())
				.getPetType();
		if (bestLevel >= 16 && petType != 1 && petType != 2
				&& (mEPMPetAnimationLayer != null)
				&& (!mEPMPetAnimationLayer.isExpandPetLoaded))
		{
			mIsHamsterDialogShown = true;
			if (mHamsterLayer != null)
				mHamsterLayer.setVisible(mIsHamsterDialogShown);
		}

		// Only the first shown flag in this chain gets the event, even if several dialogs are
		// visible; for example, with both the game-over dialog and the popup shown, only
		// mDialogLayer sees touches.
		if (mIsDialogShown)
			ret = mDialogLayer.onTouchEvent(pMotionEvent);
		else if (mIsPopupDialogShown)
			ret = mPopupLayer.onTouchEvent(pMotionEvent);
		else if (mIsSleepNotificationShown)
			ret = mStatusNotificationLayer.onTouchEvent(pMotionEvent);
		else if (mIsWaterDropLayerShown)
			ret = mWaterDropLayer.onTouchEvent(pMotionEvent);
		else if (mIsHamsterDialogShown)
			ret = mHamsterLayer.onTouchEvent(pMotionEvent);
		else if (mIsMiniGameLaunching)
			ret = mMiniGameRewardLayer.onTouchEvent(pMotionEvent);
		else if (mIsScoreDialogShown)
			ret = mImageViewLayer.onTouchEvent(pMotionEvent);
		else if (mIsGameStarted)
			ret = gameLayer.onTouchEvent(pMotionEvent);
		else if (mIsServerDataDialogShown)
			ret = mActiveServerDataDialogLayer.onTouchEvent(pMotionEvent);
		else if (mIsShowPlayFlagShown)
			ret = mEPMShowPlayFlag.onTouchEvent(pMotionEvent);
		else if (mIsSlotMachineShown)
			ret = mEPMSlotMachine.onTouchEvent(pMotionEvent);
		else if (mIsSleepShown)
			ret = mEPMStatusNotificationLayer.handleTouch(pMotionEvent);
		else if (mIsThemeShown)
			ret = mEPMInsideThemeRewardDialog.onTouchEvent(pMotionEvent);
		else if (mIsShopShown)
			ret = mShareRewardDialog.onTouchEvent(pMotionEvent);
		else if (mIsExpandPetUnLockShown)
			ret = mEPMExpandPetUnLockDialog.onTouchEvent(pMotionEvent);
		else if (mIsDialogShow)
			ret = mEPMUnLockSelectDialog.onTouchEvent(pMotionEvent);
		else if (mIsDialogShow2)
			ret = mFatePetRecoveryAlertDialog.onTouch(pMotionEvent);
		else if (mIsExpandPetItemAddLayerShown)
			ret = mEPMExpandPetItemAddDialog.onTouchEvent(pMotionEvent);
		else if (mIsUnityAdDialogShown)
			ret = mUnityAdDialog.onTouchEvent(pMotionEvent);
		else if (mIsUnityAdSucceedShown)
			ret = mUnityAdSucceedDialog.onTouchEvent(pMotionEvent);
		else if (mIsUnityAdFailedShown)
			ret = mUnityAdFailedDialog.onTouchEvent(pMotionEvent);
		else if (EPMSimpleDialogController.getInstance().hasVisibleDialog())
		{
			ret = EPMSimpleDialogController.getInstance().dispatchTouchEvent(
					pMotionEvent);
		} else if (DialogManager.getInstance().hasVisibleDialog())
		{
			ret = DialogManager.getInstance().dispatchTouchEvent(pMotionEvent);
		}

		else
		{

			if (mBottomMenuLayer != null)
			{
				ret |= mBottomMenuLayer.onTouchEvent(pMotionEvent);
				if (ret)
					return ret;
			}

			ret |= mEffectLayer.onTouchEvent(pMotionEvent);
			if (ret)
				return ret;
			ret |= mTaskLayer.onTouchEvent(pMotionEvent);
			if (ret)
				return ret;

			// 区分界面的触摸处理
			switch (mCurrentPage)
			{
			case 10001:
				ret |= mPetAnimationPage.onTouchEvent(pMotionEvent);
				if (ret)
					return ret;

				if (mEPMPetAnimationLayer != null)
				{
					ret |= mEPMPetAnimationLayer.onTouchEvent(pMotionEvent);
					if (ret)
						return ret;
				}
				if (mPetMassageLayer != null)
				{
					ret |= mPetMassageLayer.onTouchEvent(pMotionEvent);
					if (ret)
						return ret;
				}
				break;
			case 10002:
				ret |= mStatusBottomButtons.handleTouch(pMotionEvent);
				if (ret)
					return ret;
				break;
			// For pages 10003 and 10004 the result is returned as it is, since nothing follows the
			// switch.
			case 10003:
				if (mPetCleanHomePage != null)
				{
					ret |= mPetCleanHomePage.onTouchEvent(pMotionEvent);
				}
				break;
			case 10004:
				if (mEggShareHomePage != null)
				{
					ret |= mEggShareHomePage.onTouchEvent(pMotionEvent);
				}
				break;
			default:
				break;
			}
		}
		return ret;
	}

	/**
	 * Clears the singleton first, so getInstance throws from here on. Only these six layers are
	 * released and nulled; the others and mMsgHandler keep their references.
	 */
	public void release()
	{
		if (sInstance != null)
		{
			sInstance = null;
		}
		if (mBottomMenuLayer != null)
		{
			mBottomMenuLayer.release();
			mBottomMenuLayer = null;
		}
		if (mPetAnimationPage != null)
		{
			mPetAnimationPage.onDestroy();
			mPetAnimationPage = null;
		}
		if (mEPMPetAnimationLayer != null)
		{
			mEPMPetAnimationLayer.release();
			mEPMPetAnimationLayer = null;
		}
		if (mPetMassageLayer != null)
		{
			mPetMassageLayer.release();
			mPetMassageLayer = null;
		}
		if (mStatusBottomButtons != null)
		{
			mStatusBottomButtons.destroy();
			mStatusBottomButtons = null;
		}
		if (mPetCleanHomePage != null)
		{
			mPetCleanHomePage.release();
			mPetCleanHomePage = null;
		}
	}

	/**
	 * Queues the code, so it is handled later on the handler's thread, after messages already
	 * queued.
	 */
	public void postMessage(int pMessageId)
	{
		mMsgHandler.sendEmptyMessage(pMessageId);
	}

	public MessageHandler getMessageHandler()
	{
		return mMsgHandler;
	}

	/**
	 * Does nothing when the page is unchanged, so repeated page codes do not re-run the cancel and
	 * confirm callbacks.
	 */
	private void switchPage(int pType)
	{
		if (mCurrentPage != pType)
		{
			// The old layer must be looked up before mCurrentPage is overwritten, because
			// getPageLayer keys on the page id.
			DialogCallback oldLayer = getPageLayer(mCurrentPage);
			mCurrentPage = pType;
			// The new page id is broadcast right away, before the layer callbacks run.
			EPMBackgroundFrame.sendScreenState(GameHelper.getContext(),
					mCurrentPage);
			DialogCallback newLayer = getPageLayer(pType);

			// The old page is cancelled before the new one is confirmed; either may be null for an
			// unknown id, and then its callback is skipped.
			if (oldLayer != null)
				oldLayer.onCancel();
			if (newLayer != null)
				newLayer.onConfirm();
			// 更新菜单状态
			if (mSceneLayer != null)
				mSceneLayer.setScreenState(mCurrentPage);
		}
	}

	/**
	 * Maps a page id to the layer that receives the page callbacks; any other id gives null.
	 */
	private DialogCallback getPageLayer(int pType)
	{
		DialogCallback pageLayer = null;
		switch (pType)
		{
		case 10001:
			pageLayer = mPetAnimationPage;
			break;
		case 10002:
			pageLayer = mStatusBottomButtons;
			break;
		case 10003:
			pageLayer = mPetCleanHomePage;
			break;
		case 10004:
			pageLayer = mEggShareHomePage;
			break;
		default:
			break;
		}
		return pageLayer;
	}

	/**
	 * Tops experience up to a fixed threshold for level 6 or 16. Example: at level 6 with
	 * experience 3000, t is 3375 - 3000 = 375 and 375 is added, leaving 3375.
	 */
	private void reduceWaitTime(int lvl)
	{
		PetStateStore petStateStore = PetStateStore.getInstance(GameHelper
				.getContext());
		long t = 0;
		if (lvl == 6)
			t = 3375 - petStateStore.getExperience();
		else if (lvl == 16)
			t = 32625 - petStateStore.getExperience();

		// t is zero or negative when experience has already reached the threshold, or when lvl is
		// neither 6 nor 16, so nothing is added then.
		if (t > 0)
			petStateStore.addExperience((int) t);
		// 再次通知宠物启动运行
		if (mEPMPetAnimationLayer != null)
			mEPMPetAnimationLayer.setState(20001);
	}

	/**
	 * Handles only the back key and only seven dialogs, checked in a fixed order where the first
	 * match wins; false tells the caller to apply its own back handling.
	 */
	public boolean onBackKey(int keyCode)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The failed and succeeded ad dialogs each close themselves and then reopen the ad
			// dialog with arg1 1, which case 40036 turns into setFadeIn(false). Both messages are
			// queued in order, so the close is handled before the reopen.
			if (mIsUnityAdFailedShown)
			{
				mMsgHandler.sendEmptyMessage(40055);
				Message msg = Message.obtain();
				msg.what = 40036;
				msg.arg1 = 1;
				mMsgHandler.sendMessage(msg);
				return true;
			}

			if (mIsUnityAdSucceedShown)
			{
				mMsgHandler.sendEmptyMessage(40050);
				Message msg = Message.obtain();
				msg.what = 40036;
				msg.arg1 = 1;
				mMsgHandler.sendMessage(msg);
				return true;
			}

			// Later checks run only when none of the ad dialogs above is open.
			if (mIsUnityAdDialogShown)
			{
				mMsgHandler.sendEmptyMessage(40037);
				return true;
			}

			if (mIsExpandPetItemAddLayerShown)
			{
				mMsgHandler.sendEmptyMessage(40035);
				return true;
			}

			if (mIsDialogShow)
			{
				mMsgHandler.sendEmptyMessage(400333);
				return true;
			}

			if (mIsDialogShow2)
			{
				mMsgHandler.sendEmptyMessage(60008);
				return true;
			}

			if (mIsDialogShown)
			{
				mMsgHandler.sendEmptyMessage(40008);
				return true;
			}
		}

		return false;
	}

	@SuppressLint("HandlerLeak")
	public class MessageHandler extends Handler
	{
		/**
		 * Every message first looks up the analytics tracker and several strings, whether or not
		 * the case uses them; flags8 decides whether the feeding cases play a sound.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			Tracker googleTracker = GoogleAnalytics.getInstance(
					GameHelper.getContext()).getTracker(
					GameHelper.getContext().getString(R.string.ga_trackingId));
			String gameCatagory = GameHelper.getContext().getString(
					R.string.game_catagory);
			String propsCatagory = GameHelper.getContext().getString(
					R.string.props_catagory);
			String gameActionLaunch = GameHelper.getContext().getString(
					R.string.game_action_launch);
			String propsActionGetSuccess = GameHelper.getContext().getString(
					R.string.props_action_get_success);
			boolean flags8 = StatusFlags
					.getInstance(GameHelper.getContext()).getFlag8();
			switch (msg.what)
			{
			// 切换界面
			case 10001:
			case 10002:
			case 10003:
			case 10004:
				switchPage(msg.what);
				break;

			// The state becomes 1 only if it is not already 1, but the background refreshes every
			// time while the renderer exists.
			case 20001:
				if (mEPMPetAnimationLayer != null)
				{
					if (mPetStateStore.getState() != 1)
					{
						mPetStateStore.setState(1);
						mEPMPetAnimationLayer.setState(20001);
					}
					mEPMPetBGLayer.refresh();
				}
				break;

			// Clean score gains 1 when arg1 is 1 or the thought bubble is showing item 4, either
			// as items or as clouds. The notification broadcast and onStateChanged(0) run only
			// when clouds are not showing.
			case 20004:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					mEPMPetAnimationLayer.setState(20004);
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(102, 0);
					}
					if (msg.arg1 == 1
							|| (ThinkBubble.showItems && ThinkBubble.selectedItem == 4)
							|| (ThinkBubble.showClouds && ThinkBubble.selectedItem == 4))
					{
						mPetStateStore.addCleanScore(1);
					}
					ThinkBubble.showItems = false;
					if (!ThinkBubble.showClouds)
					{
						GameHelper
								.sendBroadcastWithExtra(
										"com.sytadex.go.dynamicscreen.eggsetNotification",
										"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
										0);
						GameHelper.onStateChanged(0);
					}
				}
				break;

			// Sound plays even when no cookie is left; only a positive count goes on to the
			// effect. Example: count 3 becomes 2, energy gains 1 and clean score gains 1, plus 1
			// more when arg1 is 1 or the bubble selected item 0, so 2 in all.
			case 20006:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetStateStore.getCookieCount() > 0)
					{
						mPetStateStore.setCookieCount(mPetStateStore
								.getCookieCount() - 1);
						mPetStateStore.addEnergy(1);
						mEPMPetAnimationLayer.setEffectType(10001);
						mEPMPetAnimationLayer.setState(20016);
						mPetStateStore.addCleanScore(1);
						if (msg.arg1 == 1
								|| (ThinkBubble.showItems && ThinkBubble.selectedItem == 0)
								|| (ThinkBubble.showClouds && ThinkBubble.selectedItem == 0))
						{
							mPetStateStore.addCleanScore(1);
						}
						ThinkBubble.showItems = false;
						if (!ThinkBubble.showClouds)
							GameHelper
									.sendBroadcastWithExtra(
											"com.sytadex.go.dynamicscreen.eggsetNotification",
											"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
											0);
					}
				}
				break;

			// Milk follows the cookie pattern with bubble item 1, but gives 2 energy and uses
			// effect id 20001 with renderer state 20017.
			case 20007:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetStateStore.getMilkCount() > 0)
					{
						mPetStateStore.setMilkCount(mPetStateStore
								.getMilkCount() - 1);
						mPetStateStore.addEnergy(2);
						mPetStateStore.addCleanScore(1);
						Log.d("PetFeed",
								"EPMParameter.PET_ANITMATION_TYPE_FEED_MILK:!!!!");
						mEPMPetAnimationLayer.setEffectId(20001);
						mEPMPetAnimationLayer.setState(20017);
						if (msg.arg1 == 1
								|| (ThinkBubble.showItems && ThinkBubble.selectedItem == 1)
								|| (ThinkBubble.showClouds && ThinkBubble.selectedItem == 1))
						{
							mPetStateStore.addCleanScore(1);
						}
						ThinkBubble.showItems = false;
						if (!ThinkBubble.showClouds)
							GameHelper
									.sendBroadcastWithExtra(
											"com.sytadex.go.dynamicscreen.eggsetNotification",
											"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
											0);
					}
				}
				break;

			// Bathing raises satiety by 1 rather than energy; its bubble bonus matches item 2.
			case 20008:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetStateStore.getBatheCount() > 0)
					{
						mPetStateStore.setBatheCount(mPetStateStore
								.getBatheCount() - 1);
						mPetStateStore.addSatiety(1);
						mEPMPetAnimationLayer.setState(20008);
						mPetStateStore.addCleanScore(1);
						if (msg.arg1 == 1
								|| (ThinkBubble.showItems && ThinkBubble.selectedItem == 2)
								|| (ThinkBubble.showClouds && ThinkBubble.selectedItem == 2))
						{
							mPetStateStore.addCleanScore(1);
						}
						ThinkBubble.showItems = false;
						if (!ThinkBubble.showClouds)
							GameHelper
									.sendBroadcastWithExtra(
											"com.sytadex.go.dynamicscreen.eggsetNotification",
											"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
											0);
					}
				}
				break;

			// Sweeping raises satiety by 2; its bubble bonus matches item 3.
			case 20009:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetStateStore.getSweepCount() > 0)
					{
						mPetStateStore.setSweepCount(mPetStateStore
								.getSweepCount() - 1);
						mPetStateStore.addSatiety(2);
						mEPMPetAnimationLayer.setState(20009);
						mPetStateStore.addCleanScore(1);
						if (msg.arg1 == 1
								|| (ThinkBubble.showItems && ThinkBubble.selectedItem == 3)
								|| (ThinkBubble.showClouds && ThinkBubble.selectedItem == 3))
						{
							mPetStateStore.addCleanScore(1);
						}
						ThinkBubble.showItems = false;
						if (!ThinkBubble.showClouds)
							GameHelper
									.sendBroadcastWithExtra(
											"com.sytadex.go.dynamicscreen.eggsetNotification",
											"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
											0);
					}
				}
				break;

			// A pill gives 6 health, then nextInt(1000) yields 0 to 999 and values under 200 take
			// 1 off the clean score, a 200-in-1000 chance. The bubble bonus for item 8 can then
			// add 1 back.
			case 20011:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(104, 0);
					}
					if (mPetStateStore.getPillCount() > 0)
					{
						mPetStateStore.setPillCount(mPetStateStore
								.getPillCount() - 1);
						mPetStateStore.addHealth(6);
						int r = mRandom.nextInt(1000);
						if (r < 200)
						{
							mPetStateStore
									.setCleanScore(mPetStateStore
											.getCleanScore() - 1.0f);
						}
						mEPMPetAnimationLayer.setState(20011);
						if (msg.arg1 == 1
								|| (ThinkBubble.showItems && ThinkBubble.selectedItem == 8)
								|| (ThinkBubble.showClouds && ThinkBubble.selectedItem == 8))
						{
							mPetStateStore.addCleanScore(1);
						}
						ThinkBubble.showItems = false;
						if (!ThinkBubble.showClouds)
							GameHelper
									.sendBroadcastWithExtra(
											"com.sytadex.go.dynamicscreen.eggsetNotification",
											"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
											0);
					}
				}
				break;

			// Launch is counted as one analytics event with the hamster label before the activity
			// starts.
			case 20012:
				googleTracker.trackEvent(gameCatagory, gameActionLaunch,
						GameHelper.getContext().getString(
								R.string.game_label_hamster), 1L);
				HamsterGameActivity.start(GameHelper.getContext());
				// The game launch cases skip the game-over check. Their bonus counts only
				// showItems, not showClouds.
				if (msg.arg1 == 1
						|| (ThinkBubble.showItems && ThinkBubble.selectedItem == 5))
				{
					mPetStateStore.addCleanScore(1);
				}
				ThinkBubble.showItems = false;
				if (!ThinkBubble.showClouds)
					GameHelper.sendBroadcastWithExtra(
							"com.sytadex.go.dynamicscreen.eggsetNotification",
							"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
							0);
				break;

			// The state is set to 3 and the renderer switched only while the pet is alive and not
			// already in state 3.
			case 20013:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver())
						&& (mPetStateStore.getState() != 3))
				{
					mPetStateStore.setState(3);
					mEPMPetAnimationLayer.setState(20013);
				}
				break;

			// Like 20013, but the background refreshes even when the state is already 3.
			case 20014:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (mPetStateStore.getState() != 3)
					{
						mPetStateStore.setState(3);
						mEPMPetAnimationLayer.setState(20014);
					}
					mEPMPetBGLayer.refresh();
				}
				break;

			// Runs only when the store is in state 4; it plays renderer state 20015 and tracks a
			// death event, and does not check isGameOver.
			case 20015:
				if ((mEPMPetAnimationLayer != null)
						&& (mPetStateStore.getState() == 4))
				{
					mEPMPetAnimationLayer.setState(20015);
					EventTracker.getInstance().trackDeath();
				}
				break;

			// The newer food items from here to 20024 change energy and clean score but give no
			// bubble bonus and send no notification broadcast.
			case 20020:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getBobanCount() > 0)
					{
						mPetNewStatsStore.setBobanCount(mPetNewStatsStore
								.getBobanCount() - 1);
						mPetStateStore.addEnergy(1);
						mPetStateStore.addCleanScore(1);
						Log.d("PetFeed",
								"EPMParameter.PET_ANITMATION_TYPE_FEED_BOBAN:!!!!");
						mEPMPetAnimationLayer.setEffectType(10002);
						mEPMPetAnimationLayer.setState(20016);
					}
				}
				break;
			case 20021:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getSandwichesCount() > 0)
					{
						mPetNewStatsStore.setSandwichesCount(mPetNewStatsStore
								.getSandwichesCount() - 1);
						mPetStateStore.addEnergy(2);
						mPetStateStore.addCleanScore(1);
						Log.d("PetFeed",
								"EPMParameter.PET_ANITMATION_TYPE_FEED_SANDWICHES:!!!!");
						mEPMPetAnimationLayer.setEffectType(10004);
						mEPMPetAnimationLayer.setState(20016);
					}
				}
				break;
			case 20022:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getAppleCount() > 0)
					{
						mPetNewStatsStore.setAppleCount(mPetNewStatsStore
								.getAppleCount() - 1);
						mPetStateStore.addEnergy(1);
						mPetStateStore.addCleanScore(1);
						Log.d("PetFeed",
								"EPMParameter.PET_ANITMATION_TYPE_FEED_APPLE:!!!!");
						mEPMPetAnimationLayer.setEffectType(10003);
						mEPMPetAnimationLayer.setState(20016);
					}
				}
				break;
			case 20023:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getJuiceCount() > 0)
					{
						mPetNewStatsStore.setJuiceCount(mPetNewStatsStore
								.getJuiceCount() - 1);
						mPetStateStore.addEnergy(2);
						mPetStateStore.addCleanScore(1);
						Log.d("PetFeed",
								"EPMParameter.PET_ANITMATION_TYPE_FEED_JUICE:!!!!");
						mEPMPetAnimationLayer.setEffectId(20002);
						mEPMPetAnimationLayer.setState(20017);
					}
				}
				break;
			case 20024:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getCakeCount() > 0)
					{
						mPetNewStatsStore.setCakeCount(mPetNewStatsStore
								.getCakeCount() - 1);
						mPetStateStore.addEnergy(2);
						mPetStateStore.addCleanScore(1);
						Log.d("PetFeed",
								"EPMParameter.PET_ANITMATION_TYPE_FEED_CAKE:!!!!");
						mEPMPetAnimationLayer.setEffectType(10006);
						mEPMPetAnimationLayer.setState(20016);
					}
				}
				break;
			// The towel raises satiety by 1 and plays its own renderer state, 20025, instead of a
			// feeding effect.
			case 20025:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getTowelCount() > 0)
					{
						mPetNewStatsStore.setTowelCount(mPetNewStatsStore
								.getTowelCount() - 1);
						mPetStateStore.addSatiety(1);
						mPetStateStore.addCleanScore(1);
						mEPMPetAnimationLayer.setState(20025);
					}
				}
				break;

			// Hamburger, fries, ice cream and peaches, handled by the cases from here to 20034,
			// add energy but leave the clean score unchanged.
			case 20031:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getHamburgerCount() > 0)
					{
						mPetNewStatsStore.setHamburgerCount(mPetNewStatsStore
								.getHamburgerCount() - 1);
						mPetStateStore.addEnergy(3);
						mEPMPetAnimationLayer.setEffectType(10007);
						mEPMPetAnimationLayer.setState(20016);
					}
				}
				break;

			case 20032:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getFriesCount() > 0)
					{
						mPetNewStatsStore.setFriesCount(mPetNewStatsStore
								.getFriesCount() - 1);
						mPetStateStore.addEnergy(2);
						mEPMPetAnimationLayer.setEffectType(10008);
						mEPMPetAnimationLayer.setState(20016);
					}
				}
				break;
			case 20033:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getIcecreamCount() > 0)
					{
						mPetNewStatsStore.setIcecreamCount(mPetNewStatsStore
								.getIcecreamCount() - 1);
						mPetStateStore.addEnergy(2);
						mEPMPetAnimationLayer.setEffectType(10005);
						mEPMPetAnimationLayer.setState(20016);
					}
				}
				break;
			case 20034:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(103, 0);
					}
					if (mPetNewStatsStore.getPeachesCount() > 0)
					{
						mPetNewStatsStore.setPeachesCount(mPetNewStatsStore
								.getPeachesCount() - 1);
						mPetStateStore.addEnergy(1);
						mEPMPetAnimationLayer.setEffectId(20003);
						mEPMPetAnimationLayer.setState(20017);
					}
				}
				break;
			// A level 6 treat plays state 20035 and queues reduceWaitTime(6) on this handler two
			// seconds later, so the experience top-up lands after the animation starts.
			case 20035:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(104, 0);
					}
					if (mPetNewStatsStore.getTreatLv6Count() > 0)
					{
						mPetNewStatsStore
								.addTreatLv6Count(-1);
						mEPMPetAnimationLayer.setState(20035);
						postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								reduceWaitTime(6);
							}
						}, 2000L);
						ThinkBubble.showItems = false;
						if (!ThinkBubble.showClouds)
							GameHelper
									.sendBroadcastWithExtra(
											"com.sytadex.go.dynamicscreen.eggsetNotification",
											"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
											0);
					}
				}
				break;

			// Same flow as 20035 for the level 16 treat and its threshold.
			case 20036:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(104, 0);
					}
					if (mPetNewStatsStore.getTreatLv16Count() > 0)
					{
						mPetNewStatsStore
								.addTreatLv16Count(-1);
						mEPMPetAnimationLayer.setState(20036);
						postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								reduceWaitTime(16);
							}
						}, 2000L);
						ThinkBubble.showItems = false;
						if (!ThinkBubble.showClouds)
							GameHelper
									.sendBroadcastWithExtra(
											"com.sytadex.go.dynamicscreen.eggsetNotification",
											"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
											0);
					}
				}
				break;

			// Opens the slot machine activity and records a tab click; it does not check game
			// over.
			case 30035:
				SlotMachineActivity.start(GameHelper.getContext());
				EventTracker.getInstance().trackTabClick("slotMachine");
				break;

			// Sets the tabAds preference to true before launching the video zone, but only when
			// the ad is ready; otherwise a toast reports the failure and nothing is stored.
			case 30036:
				if (!mPetStateStore.isGameOver())
				{
					if (UnityAds.isReady())
					{
						UtilsPreferences.getInstance().setBoolean("tabAds",
								true);
						UnityAdsActivity.launch(GameHelper.getContext(),
								AdLoader.readyVideoZone);
						EventTracker.getInstance().trackTabClick("unityAds");
						com.orhanobut.logger.d.a((Object) "视频广告准备好");
					} else
					{
						com.orhanobut.logger.d.a((Object) "视频广告未准备");
						Toast.makeText(
								GameHelper.getContext(),
								GameHelper
										.getContext()
										.getResources()
										.getString(
												R.string.connect_netword_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			// The share page is reset, then switchPage runs at once instead of being queued as it
			// is in 40001.
			case 40000:
				mEggShareHomePage.reset(true);
				switchPage(10004);
				break;

			// The page switch is queued and happens after this case returns, while the gold
			// category is chosen now, before the page change.
			case 40001:
				mIsServerDataDialogShown = false;
				sendEmptyMessage(10003);
				if (mPetCleanHomePage != null)
					mPetCleanHomePage.showGoldCategory();
				break;

			// Rebuilds the pet renderer only when best level is exactly 6, then queues 40040 so
			// the shop's treat items refresh after the rebuild.
			case 40002:
				if ((mPetStateStore != null)
						&& (mPetStateStore.getBestLevel() == 6))
				{
					if (mEPMPetAnimationLayer != null)
					{
						mEPMPetAnimationLayer.release();
						mEPMPetAnimationLayer = null;
					}
					mEPMPetAnimationLayer = new PetRenderer(mMsgHandler);
					if (mStatusBottomButtons != null)
						mStatusBottomButtons.recreateBadge();
					sendEmptyMessage(40040);
				}
				break;

			// Shows the level-up view once; repeats are ignored while it is shown, and the event
			// is tracked only when the view exists.
			case 40003:
				if (!mIsWaterDropLayerShown)
				{
					mIsWaterDropLayerShown = true;
					if (mWaterDropLayer != null)
					{
						mWaterDropLayer.setVisible(mIsWaterDropLayerShown);
						EventTracker.getInstance().trackLevelUp();
					}
				}
				break;

			// Hides the level-up view, then applies level rules with the current best level. The
			// rewards below are granted each time this code is handled at that level.
			case 40004:
			{
				if (mIsWaterDropLayerShown)
				{
					mIsWaterDropLayerShown = false;
					if (mWaterDropLayer != null)
						mWaterDropLayer.setVisible(mIsWaterDropLayerShown);
				}
				int bestLevel = PetStateStore.getInstance(
						GameHelper.getContext()).getBestLevel();
				int petType = PetStateStore.getInstance(
						GameHelper.getContext()).getPetType();
				if (bestLevel >= 16 && petType != 1 && petType != 2
						&& (mEPMPetAnimationLayer != null)
						&& (!mEPMPetAnimationLayer.isExpandPetLoaded))
				{
					mIsHamsterDialogShown = true;
					if (mHamsterLayer != null)
						mHamsterLayer.setVisible(mIsHamsterDialogShown);
				}
				// At level 2 the score dialog opens unless it is already open.
				if (bestLevel == 2 && !mIsScoreDialogShown)
				{
					mIsScoreDialogShown = true;
					if (mImageViewLayer != null)
						mImageViewLayer.setVisible(mIsScoreDialogShown);
				}
				// Level 7 grants one boban and one sandwich; level 16 grants one each of apple,
				// juice, cake and towel.
				if (bestLevel == 7)
				{
					mPetNewStatsStore.addBobanCount(1);
					mPetNewStatsStore.addSandwichesCount(1);
				}
				if (bestLevel == 16)
				{
					mPetNewStatsStore.addAppleCount(1);
					mPetNewStatsStore.addJuiceCount(1);
					mPetNewStatsStore.addCakeCount(1);
					mPetNewStatsStore.addTowelCount(1);
				}
				break;
			}

			// Sleep notification show and hide both do nothing after game over and ignore calls
			// that would not change the flag.
			case 40005:
				if (!mPetStateStore.isGameOver() && !mIsSleepNotificationShown)
				{
					mIsSleepNotificationShown = true;
					if (mStatusNotificationLayer != null)
						mStatusNotificationLayer
								.setVisible(mIsSleepNotificationShown);
				}
				break;
			case 40006:
				if (!mPetStateStore.isGameOver() && mIsSleepNotificationShown)
				{
					mIsSleepNotificationShown = false;
					if (mStatusNotificationLayer != null)
						mStatusNotificationLayer
								.setVisible(mIsSleepNotificationShown);
				}
				break;

			// The game-over dialog can be shown or hidden only while isGameOver is true.
			case 40007:
				if (mPetStateStore.isGameOver() && !mIsDialogShown)
				{
					mIsDialogShown = true;
					if (mDialogLayer != null)
						mDialogLayer.setVisible(mIsDialogShown);
				}
				break;
			case 40008:
				if (mPetStateStore.isGameOver() && mIsDialogShown)
				{
					mIsDialogShown = false;
					if (mDialogLayer != null)
						mDialogLayer.setVisible(mIsDialogShown);
				}
				break;

			// Hides the hamster dialog unconditionally, though dispatchTouchEvent may set it again
			// on the next touch if its level and type rules still match.
			case 40009:
				mIsHamsterDialogShown = false;
				if (mHamsterLayer != null)
					mHamsterLayer.setVisible(mIsHamsterDialogShown);
				break;

			// Like 40002 but for best level 16 or more.
			case 40010:
				if ((mPetStateStore != null)
						&& (mPetStateStore.getBestLevel() >= 16))
				{
					if (mEPMPetAnimationLayer != null)
					{
						mEPMPetAnimationLayer.release();
						mEPMPetAnimationLayer = null;
					}
					mEPMPetAnimationLayer = new PetRenderer(mMsgHandler);
					if (mStatusBottomButtons != null)
						mStatusBottomButtons.recreateBadge();
					sendEmptyMessage(40040);
				}
				break;

			// Score dialog show and hide are ignored after game over and when the flag already has
			// the target value.
			case 40011:
				if (!mPetStateStore.isGameOver() && !mIsScoreDialogShown)
				{
					mIsScoreDialogShown = true;
					if (mImageViewLayer != null)
						mImageViewLayer.setVisible(mIsScoreDialogShown);
				}
				break;
			case 40012:
				if (!mPetStateStore.isGameOver() && mIsScoreDialogShown)
				{
					mIsScoreDialogShown = false;
					if (mImageViewLayer != null)
						mImageViewLayer.setVisible(mIsScoreDialogShown);
				}
				break;

			case 40013:
				GameHelper
						.openMarketLink(GameHelper.getContext(),
								"market://details?id=com.sytadex.go.dynamicscreen.egg");
				break;

			case 40014:
				GameHelper.shareLevelUp();
				break;

			// Closes the server data dialog, queues a return to page 10001 and asks that page to
			// reset after a delay.
			case 40015:
				mIsServerDataDialogShown = false;
				sendEmptyMessage(10001);
				if (mPetAnimationPage != null)
					mPetAnimationPage.resetPageDelayed();
				break;

			// 40016 shows the server data dialog once; 40017 hides it unconditionally.
			case 40016:
				if (!mIsServerDataDialogShown)
				{
					mIsServerDataDialogShown = true;
					if (mActiveServerDataDialogLayer != null)
						mActiveServerDataDialogLayer
								.setVisible(mIsServerDataDialogShown);
				}
				break;
			case 40017:
				mIsServerDataDialogShown = false;
				if (mActiveServerDataDialogLayer != null)
					mActiveServerDataDialogLayer
							.setVisible(mIsServerDataDialogShown);
				break;

			// These shop cases each close the server data dialog, queue page 10003 and pick a
			// category before the switch is handled; 40001 and 40023 follow the same shape.
			case 40018:
				mIsServerDataDialogShown = false;
				sendEmptyMessage(10003);
				if (mPetCleanHomePage != null)
					mPetCleanHomePage.showDecorCategory();
				break;
			case 40019:
				mIsServerDataDialogShown = false;
				sendEmptyMessage(10003);
				if (mPetCleanHomePage != null)
					mPetCleanHomePage.showCleanCategory();
				break;
			case 40020:
				mIsServerDataDialogShown = false;
				sendEmptyMessage(10003);
				if (mPetCleanHomePage != null)
					mPetCleanHomePage.showFoodCategory();
				break;

			// arg1 is passed as the level only on first show; a repeat while shown is ignored, new
			// level included.
			case 40021:
				if (!mIsShowPlayFlagShown)
				{
					mIsShowPlayFlagShown = true;
					if (mEPMShowPlayFlag != null)
					{
						mEPMShowPlayFlag.setVisible(mIsShowPlayFlagShown);
						mEPMShowPlayFlag.setLevel(msg.arg1);
					}
				}
				break;
			case 40022:
				mIsShowPlayFlagShown = false;
				if (mEPMShowPlayFlag != null)
					mEPMShowPlayFlag.setVisible(mIsShowPlayFlagShown);
				break;

			case 40023:
				mIsServerDataDialogShown = false;
				sendEmptyMessage(10003);
				if (mPetCleanHomePage != null)
					mPetCleanHomePage.showTreatCategory();
				break;

			// Hides the mini-game reward layer opened by the external game cases.
			case 40024:
				mIsMiniGameLaunching = false;
				if (mMiniGameRewardLayer != null)
					mMiniGameRewardLayer.setVisible(mIsMiniGameLaunching);
				break;

			// Sets the shared and gift preferences to true once; after that key_is_after_shared is
			// true and the block is skipped.
			case 40025:
			{
				SharedPreferences sharedPreferences = GameHelper.getContext()
						.getSharedPreferences("egg_tool_prefrence_name",
								Context.MODE_PRIVATE);
				new GameSceneEntry().setName("Park");
				if (!sharedPreferences.getBoolean("key_is_after_shared", false))
				{
					SharedPreferences sharedPrefs = GameHelper.getContext()
							.getSharedPreferences("egg_tool_prefrence_name",
									Context.MODE_PRIVATE);
					sharedPrefs.edit()
							.putBoolean("key_is_after_shared", true).commit();
					sharedPrefs.edit()
							.putBoolean("key_is_got_the_gift", true).commit();
				}
				break;
			}

			// Flips the stored garden choice, so each message toggles it: false becomes true and
			// the other way round. The new value is committed before the renderers are told.
			case 40026:
			{
				// 切换花园场景
				SharedPreferences sharedPreferences = GameHelper.getContext()
						.getSharedPreferences("egg_tool_prefrence_name",
								Context.MODE_PRIVATE);
				boolean useGarden = !sharedPreferences.getBoolean(
						"key_is_using_scene_garden", false);
				sharedPreferences.edit()
						.putBoolean("key_is_using_scene_garden", useGarden)
						.commit();
				if (mEPMPetBGLayer != null)
				{
					mEPMPetBGLayer.setGardenSceneEnabled(useGarden);
					mPetAnimationPage.setUsingSceneGarden(useGarden);
				}
				// The share flag defaults to true, so the first toggle queues 40030 three seconds
				// later; 40030 writes false, so later toggles do not queue it again.
				if (sharedPreferences.getBoolean("is_needtoshare_screne", true))
				{
					mMsgHandler.sendEmptyMessageDelayed(40030, 3000L);
				}
				break;
			}

			// Leaderboard dialog show and hide are ignored after game over and when the flag
			// already has the target value.
			case 40027:
				if (!mPetStateStore.isGameOver() && !mIsGameStarted)
				{
					mIsGameStarted = true;
					if (gameLayer != null)
					{
						gameLayer.setVisible(mIsGameStarted);
					}
				}
				break;
			case 40028:
				if (!mPetStateStore.isGameOver() && mIsGameStarted)
				{
					mIsGameStarted = false;
					if (gameLayer != null)
					{
						gameLayer.setVisible(mIsGameStarted);
					}
				}
				break;

			// Clears the flag in memory and in preferences, so the constructor reads false on
			// later runs.
			case 40029:
				isShowNextVersionNotification = false;
				GameHelper.getContext()
						.getSharedPreferences("egg_tool_prefrence_name",
								Context.MODE_PRIVATE)
						.edit()
						.putBoolean("key_is_needto_show_nextversionnotice",
								false).commit();
				break;

			// Shares the park scene through the share helper and clears the share flag so 40026
			// stops scheduling this.
			case 40030:
			{
				SharedPreferences sharedPreferences = GameHelper.getContext()
						.getSharedPreferences("egg_tool_prefrence_name",
								Context.MODE_PRIVATE);
				FBShareConductor.shareGameScene(SceneUtils.parkSceneEntry, null);
				sharedPreferences.edit()
						.putBoolean("is_needtoshare_screne", false).commit();
				break;
			}

			// Requires the pet alive and props available; arg1 1 means unlocked. Unlock state is
			// set only on first show, so a repeat while shown keeps the earlier value.
			case 40032:
				if (!mPetStateStore.isGameOver()
						&& PropCache.isPropsAvailable(GameHelper.getContext()))
				{
					boolean unlocked = msg.arg1 == 1;
					if (!mIsExpandPetUnLockShown)
					{
						mIsExpandPetUnLockShown = true;
						if (mEPMExpandPetUnLockDialog != null)
						{
							mEPMExpandPetUnLockDialog.setUnlocked(unlocked);
							mEPMExpandPetUnLockDialog
									.setVisible(mIsExpandPetUnLockShown);
						}
					}
				}
				break;
			// Closing the unlock dialog resets it to locked and opens the unlock condition chooser
			// by setting mIsDialogShow; code 400333 clears that flag.
			case 40033:
				if (!mPetStateStore.isGameOver() && mIsExpandPetUnLockShown)
				{
					mIsExpandPetUnLockShown = false;
					if (mEPMExpandPetUnLockDialog != null)
					{
						mEPMExpandPetUnLockDialog.setUnlocked(false);
						mEPMExpandPetUnLockDialog
								.setVisible(mIsExpandPetUnLockShown);
						if (mEPMUnLockSelectDialog != null)
						{
							mEPMUnLockSelectDialog.chooseUnlockCondition();
							mIsDialogShow = true;
						}
					}
				}
				break;

			// Picks one prop at random, weighted by its weight field, stores it and shows it. An
			// empty or null list does nothing, and nextInt needs the weight sum to be greater than
			// zero.
			case 40034:
				if (!mPetStateStore.isGameOver())
				{
					Log.d("Pululu", "下发道具");
					List<PropData> datas = PropCache.getProps(GameHelper
							.getContext());
					Random random = new Random();
					if (datas != null && !datas.isEmpty())
					{
						int max = 0;
						for (PropData data : datas)
						{
							max += data.weight;
						}

						// 升序
						Collections.sort(datas, new Comparator()
						{

							@Override
							public int compare(Object lhs, Object rhs)
							{
								return compareByWeight((PropData) lhs, (PropData) rhs);
							}

							public int compareByWeight(PropData lhs, PropData rhs)
							{

								if (lhs.weight < rhs.weight)
									return -1;
								else if (lhs.weight > rhs.weight)
									return 1;
								else
									return 0;
							}
						});

						// 按权重随机选取道具
						int random_number = random.nextInt(max);
						int low = 0;
						int i = 0;
						for (; i < datas.size(); i++)
						{
							low += datas.get(i).weight;
							if (random_number < low)
								break;
						}
						// If the scan runs off the end, the last and heaviest prop is used.
						if (i >= datas.size())
							i = datas.size() - 1;
						PropData data = datas.get(i);
						EggPreferences eggSpf = new EggPreferences(
								GameHelper.getContext());

						// 存储奖励的道具
						eggSpf.addInt("" + data.id, 1);
						googleTracker.trackEvent(propsCatagory,
								propsActionGetSuccess, data.name, 1L);
						// When the dialog is already shown, the prop is still stored and tracked,
						// but the dialog keeps its earlier prop id.
						if (!mIsExpandPetItemAddLayerShown)
						{
							mIsExpandPetItemAddLayerShown = true;
							if (mEPMExpandPetItemAddDialog != null)
							{
								mEPMExpandPetItemAddDialog.setPetId(data.id);
								mEPMExpandPetItemAddDialog
										.setVisible(mIsExpandPetItemAddLayerShown);
							}
						}
					}
				}
				break;

			case 40035:
				if (!mPetStateStore.isGameOver()
						&& mIsExpandPetItemAddLayerShown)
				{
					mIsExpandPetItemAddLayerShown = false;
					if (mEPMExpandPetItemAddDialog != null)
					{
						mEPMExpandPetItemAddDialog
								.setVisible(mIsExpandPetItemAddLayerShown);
					}
				}
				break;
			// arg1 1 gives isShowButton false; any other value gives true. It applies only on
			// first show.
			case 40036:
				if (!mPetStateStore.isGameOver())
				{
					boolean isShowButton = msg.arg1 != 1;
					if (!mIsUnityAdDialogShown)
					{
						mIsUnityAdDialogShown = true;
						if (mUnityAdDialog != null)
						{
							mUnityAdDialog.setFadeIn(isShowButton);
							mUnityAdDialog.setVisible(mIsUnityAdDialogShown);
						}
					}
				}
				break;
			// Hides the ad dialog only while the pet is alive and the dialog is shown.
			case 40037:
				if (!mPetStateStore.isGameOver() && mIsUnityAdDialogShown)
				{
					mIsUnityAdDialogShown = false;
					if (mUnityAdDialog != null)
						mUnityAdDialog.setVisible(mIsUnityAdDialogShown);
				}
				break;

			// Queues page 10002 and sets the family status type with arg1 now, before the page
			// switch is handled; 40039 and 40047 do the same for merge and props.
			case 40038:
				sendEmptyMessage(10002);
				if (mStatusBottomButtons != null)
				{
					mStatusBottomButtons.setStatusType(
							EPMStatusBottomButtons.StatusType.FAMILY,
							msg.arg1);
				}
				break;
			case 40039:
				sendEmptyMessage(10002);
				if (mStatusBottomButtons != null)
				{
					mStatusBottomButtons.setStatusType(
							EPMStatusBottomButtons.StatusType.MERGE,
							msg.arg1);
				}
				break;

			// Refreshes shop treat items; 40002 and 40010 queue this after rebuilding the
			// renderer.
			case 40040:
				if (mPetCleanHomePage != null)
					mPetCleanHomePage.refreshTreatItems();
				break;

			// arg1 sets the variant only on first show; 40044 hides without a guard.
			case 40043:
				if (!mIsSlotMachineShown)
				{
					mIsSlotMachineShown = true;
					if (mEPMSlotMachine != null)
					{
						mEPMSlotMachine.setVisible(mIsSlotMachineShown);
						mEPMSlotMachine.setVariant(msg.arg1);
					}
				}
				break;
			case 40044:
				mIsSlotMachineShown = false;
				if (mEPMSlotMachine != null)
				{
					mEPMSlotMachine.setVisible(mIsSlotMachineShown);
				}
				break;

			// 40045 shows this dialog once; 40046 hides it unconditionally.
			case 40045:
				if (!mIsSleepShown)
				{
					mIsSleepShown = true;
					if (mEPMStatusNotificationLayer != null)
					{
						mEPMStatusNotificationLayer
								.setVisible(mIsSleepShown);
					}
				}
				break;
			case 40046:
				mIsSleepShown = false;
				if (mEPMStatusNotificationLayer != null)
				{
					mEPMStatusNotificationLayer
							.setVisible(mIsSleepShown);
				}
				break;

			case 40047:
				sendEmptyMessage(10002);
				if (mStatusBottomButtons != null)
				{
					mStatusBottomButtons
							.setStatusType(
									EPMStatusBottomButtons.StatusType.PROPS,
									msg.arg1);
				}
				break;

			// Like 40015, but asks page 10001 to show its second page after a delay.
			case 40048:
				mIsServerDataDialogShown = false;
				sendEmptyMessage(10001);
				if (mPetAnimationPage != null)
					mPetAnimationPage.showSecondPageDelayed();
				break;

			// Ad succeeded and failed dialogs open only while the pet is alive; onBackKey closes
			// them with 40050 and 40055.
			case 40049:
				if (!mPetStateStore.isGameOver() && !mIsUnityAdSucceedShown)
				{
					mIsUnityAdSucceedShown = true;
					if (mUnityAdSucceedDialog != null)
						mUnityAdSucceedDialog.setVisible(mIsUnityAdSucceedShown);
				}
				break;
			case 40050:
				if (!mPetStateStore.isGameOver() && mIsUnityAdSucceedShown)
				{
					mIsUnityAdSucceedShown = false;
					if (mUnityAdSucceedDialog != null)
						mUnityAdSucceedDialog.setVisible(mIsUnityAdSucceedShown);
				}
				break;
			case 40051:
				if (!mPetStateStore.isGameOver() && !mIsUnityAdFailedShown)
				{
					mIsUnityAdFailedShown = true;
					if (mUnityAdFailedDialog != null)
						mUnityAdFailedDialog.setVisible(mIsUnityAdFailedShown);
				}
				break;
			case 40055:
				if (!mPetStateStore.isGameOver() && mIsUnityAdFailedShown)
				{
					mIsUnityAdFailedShown = false;
					if (mUnityAdFailedDialog != null)
						mUnityAdFailedDialog.setVisible(mIsUnityAdFailedShown);
				}
				break;

			// Each show here ignores repeats, and each hide clears the flag unconditionally.
			case 40056:
				if (!mIsShopShown)
				{
					mIsShopShown = true;
					if (mShareRewardDialog != null)
					{
						mShareRewardDialog.setVisible(mIsShopShown);
					}
				}
				break;
			case 40057:
				mIsShopShown = false;
				if (mShareRewardDialog != null)
				{
					mShareRewardDialog.setVisible(mIsShopShown);
				}
				break;

			case 40058:
				if (!mIsThemeShown)
				{
					mIsThemeShown = true;
					if (mEPMInsideThemeRewardDialog != null)
					{
						mEPMInsideThemeRewardDialog.setVisible(mIsThemeShown);
					}
				}
				break;
			case 40059:
				mIsThemeShown = false;
				if (mEPMInsideThemeRewardDialog != null)
				{
					mEPMInsideThemeRewardDialog.setVisible(mIsThemeShown);
				}
				break;

			// Refreshes shop decor items without changing the page.
			case 40060:
				if (mPetCleanHomePage != null)
					mPetCleanHomePage.refreshDecorItems();
				break;

			case 40061:
			    FBGiftReceiveListActivity.startActivity(GameHelper.getContext());
			    break;

			// The only ad path that needs game over: when ready it launches the reward zone and
			// marks the resurrection preference; otherwise it shows the network failure toast.
			case 40062:
				if (mPetStateStore.isGameOver())
				{
					if (UnityAds.isReady())
					{
						UnityAdsActivity.launch(GameHelper.getContext(),
								AdLoader.readyRewardZone);
						EventTracker.getInstance().trackTabClick("unityAds");

						UtilsPreferences
								.getInstance()
								.setBoolean("resurrection", true);
					} else
					{
						Toast.makeText(
								GameHelper.getContext(),
								GameHelper
										.getContext()
										.getResources()
										.getString(
												R.string.connect_netword_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when GameHelper's context is not an
			// Activity.
			case 40063:
			{
				Intent feedbackIntent = new Intent(GameHelper.getContext(),
						GomoFeedbackActivity.class);
				feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				GameHelper.getContext().startActivity(feedbackIntent);
				break;
			}

			// arg1 picks a decoration. Codes ending in 00 reset a category to DEFAULT with no
			// check, numbered items apply only when the store's matching check passes, and
			// anything else leaves changed false.
			case 50000:
			{
				// 更换家居装饰，成功后刷新背景
				boolean changed = true;
				switch (msg.arg1)
				{
				case 50000:
					mBgInfoStore.setDecoration(
							HomeBgBean.DecorationCategory.CATEGORY_BG,
							HomeBgBean.DecorationItem.DEFAULT);
					break;
				case 50001:
					if (mBgInfoStore.isBg1())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_BG,
								HomeBgBean.DecorationItem.ITEM_BG_BG1);
					else
						changed = false;
					break;
				case 50002:
					if (mBgInfoStore.isBg2())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_BG,
								HomeBgBean.DecorationItem.ITEM_BG_BG2);
					else
						changed = false;
					break;
				case 50003:
					if (mBgInfoStore.isBg3())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_BG,
								HomeBgBean.DecorationItem.ITEM_BG_BG3);
					else
						changed = false;
					break;
				case 50100:
					mBgInfoStore.setDecoration(
							HomeBgBean.DecorationCategory.CATEGORY_FLOOR,
							HomeBgBean.DecorationItem.DEFAULT);
					break;
				case 50101:
					if (mBgInfoStore.isFloor1())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_FLOOR,
								HomeBgBean.DecorationItem.ITEM_BG_FLOOR1);
					else
						changed = false;
					break;
				case 50102:
					if (mBgInfoStore.isFloor2())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_FLOOR,
								HomeBgBean.DecorationItem.ITEM_BG_FLOOR2);
					else
						changed = false;
					break;
				case 50103:
					if (mBgInfoStore.isFloor3())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_FLOOR,
								HomeBgBean.DecorationItem.ITEM_BG_FLOOR3);
					else
						changed = false;
					break;
				case 50200:
					mBgInfoStore.setDecoration(
							HomeBgBean.DecorationCategory.CATEGORY_SOFA,
							HomeBgBean.DecorationItem.DEFAULT);
					break;
				case 50201:
					if (mBgInfoStore.isSofa1())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_SOFA,
								HomeBgBean.DecorationItem.ITEM_BG_SOFA1);
					else
						changed = false;
					break;
				case 50202:
					if (mBgInfoStore.isSofa2())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_SOFA,
								HomeBgBean.DecorationItem.ITEM_BG_SOFA2);
					else
						changed = false;
					break;
				case 50203:
					if (mBgInfoStore.isSofa3())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_SOFA,
								HomeBgBean.DecorationItem.ITEM_BG_SOFA3);
					else
						changed = false;
					break;
				// Pumpkin codes 50204 to 50206 share the PK category with the table, 50207, which
				// is set without any check.
				case 50204:
					if (mBgInfoStore.isPumpkin1())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_PK,
								HomeBgBean.DecorationItem.ITEM_BG_PUMPKIN1);
					else
						changed = false;
					break;
				case 50205:
					if (mBgInfoStore.isPumpkin2())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_PK,
								HomeBgBean.DecorationItem.ITEM_BG_PUMPKIN2);
					else
						changed = false;
					break;
				case 50206:
					if (mBgInfoStore.isPumpkin3())
						mBgInfoStore.setDecoration(
								HomeBgBean.DecorationCategory.CATEGORY_PK,
								HomeBgBean.DecorationItem.ITEM_BG_PUMPKIN3);
					else
						changed = false;
					break;
				case 50207:
					mBgInfoStore.setDecoration(
							HomeBgBean.DecorationCategory.CATEGORY_PK,
							HomeBgBean.DecorationItem.ITEM_BG_TABLE);
					break;
				default:
					changed = false;
					break;
				}
				// The background refreshes only when a decoration was actually set, so a failed
				// check or unknown arg1 costs no redraw.
				if (changed)
					mEPMPetBGLayer.refresh();
				break;
			}

			// Like 40010 but without queuing the treat refresh.
			case 60001:
				if ((mPetStateStore != null)
						&& (mPetStateStore.getBestLevel() >= 16))
				{
					if (mEPMPetAnimationLayer != null)
					{
						mEPMPetAnimationLayer.release();
						mEPMPetAnimationLayer = null;
					}
					mEPMPetAnimationLayer = new PetRenderer(mMsgHandler);
					if (mStatusBottomButtons != null)
						mStatusBottomButtons.recreateBadge();
				}
				break;

			// Only below best level 16: queues page 10002, forces the fallback mode and sets the
			// family type from arg1; 60003 does the same for merge.
			case 60002:
				if (PetStateStore.getInstance(GameHelper.getContext())
						.getBestLevel() < 16)
				{
					sendEmptyMessage(10002);
					if (mStatusBottomButtons != null)
					{
						mStatusBottomButtons.setForceFallback(true);
						mStatusBottomButtons
								.setStatusType(
										EPMStatusBottomButtons.StatusType.FAMILY,
										msg.arg1);
					}
				}
				break;
			case 60003:
				if (PetStateStore.getInstance(GameHelper.getContext())
						.getBestLevel() < 16)
				{
					sendEmptyMessage(10002);
					if (mStatusBottomButtons != null)
					{
						mStatusBottomButtons.setForceFallback(true);
						mStatusBottomButtons
								.setStatusType(
										EPMStatusBottomButtons.StatusType.MERGE,
										msg.arg1);
					}
				}
				break;

			// Opens the gift activity only while the pet is alive.
			case 60005:
				if (!mPetStateStore.isGameOver())
				{
					GiftDialog.startActivity(GameHelper.getContext());
				}
				break;

			// Hides the popup only while alive and shown; nothing in this handler sets its flag to
			// true.
			case 60006:
				if (!mPetStateStore.isGameOver() && mIsPopupDialogShown)
				{
					mIsPopupDialogShown = false;
					if (mPopupLayer != null)
						mPopupLayer.setVisible(mIsPopupDialogShown);
				}
				break;

			// Swaps input focus from the game-over dialog to the recovery dialog by flags alone;
			// strings load first, and only when the recovery dialog exists.
			case 60007:
				if (mFatePetRecoveryAlertDialog != null)
				{
					mFatePetRecoveryAlertDialog.loadStrings();
					mIsDialogShown = false;
					mIsDialogShow2 = true;
				}
				break;
			// Clears the recovery dialog flag; onBackKey sends this code while that dialog is
			// shown.
			case 60008:
				mIsDialogShow2 = false;
				break;

			// Same launch and toast flow as 30036.
			case 60009:
				if (!mPetStateStore.isGameOver())
				{
					if (UnityAds.isReady())
					{
						UtilsPreferences.getInstance().setBoolean("tabAds",
								true);
						UnityAdsActivity.launch(GameHelper.getContext(),
								AdLoader.readyVideoZone);
						EventTracker.getInstance().trackTabClick("unityAds");
					} else
					{
						Toast.makeText(
								GameHelper.getContext(),
								GameHelper
										.getContext()
										.getResources()
										.getString(
												R.string.connect_netword_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			// Opens the offer wall only while the pet is alive.
			case 60010:
				if (!mPetStateStore.isGameOver())
				{
					ElectronicPetMachineActivity.openOfferWall();
				}
				break;

			case 60011:
				SmallGameActivty.start(GameHelper.getContext());
				break;

			// Game item: 1 health plus the same 200-in-1000 clean-score penalty roll as the pill;
			// its bubble bonus matches item 7.
			case 200010:
				if ((mEPMPetAnimationLayer != null)
						&& (!mPetStateStore.isGameOver()))
				{
					if (flags8)
					{
						SoundPlayer.getInstance(GameHelper.getContext())
								.playSound(104, 0);
					}
					if (mPetStateStore.getGameCount() > 0)
					{
						mPetStateStore.setGameCount(mPetStateStore
								.getGameCount() - 1);
						mPetStateStore.addHealth(1);
						int r = mRandom.nextInt(1000);
						if (r < 200)
						{
							mPetStateStore
									.setCleanScore(mPetStateStore
											.getCleanScore() - 1.0f);
						}
						mEPMPetAnimationLayer.setState(200010);
						if (msg.arg1 == 1
								|| (ThinkBubble.showItems && ThinkBubble.selectedItem == 7)
								|| (ThinkBubble.showClouds && ThinkBubble.selectedItem == 7))
						{
							mPetStateStore.addCleanScore(1);
						}
						ThinkBubble.showItems = false;
						if (!ThinkBubble.showClouds)
							GameHelper
									.sendBroadcastWithExtra(
											"com.sytadex.go.dynamicscreen.eggsetNotification",
											"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
											0);
					}
				}
				break;

			// Like 20012, it skips the game-over check and its bubble bonus counts only showItems,
			// here for item 6.
			case 200121:
				googleTracker.trackEvent(gameCatagory, gameActionLaunch,
						GameHelper.getContext().getString(
								R.string.game_label_taptap), 1L);
				PlayMainActivity.launch(GameHelper.getContext());

				if (msg.arg1 == 1
						|| (ThinkBubble.showItems && ThinkBubble.selectedItem == 6))
				{
					mPetStateStore.addCleanScore(1);
				}
				ThinkBubble.showItems = false;
				if (!ThinkBubble.showClouds)
					GameHelper.sendBroadcastWithExtra(
							"com.sytadex.go.dynamicscreen.eggsetNotification",
							"com.sytadex.go.dynamicscreen.eggNotification.Key.TypeName",
							0);
				break;

			// When the external game's package is installed it is started by intent action;
			// otherwise the mini-game reward layer opens with type 0. The next three cases use
			// types 1, 2 and 3.
			case 200122:
				if (!mPetStateStore.isGameOver())
				{
					if (Utilities
							.isAppInstall(GameHelper.getContext(),
									"com.evrotia.goscreenlock.theme.gagagaga"))
					{
						googleTracker.trackEvent(gameCatagory, gameActionLaunch,
								GameHelper.getContext().getString(
										R.string.game_label_gaga), 1L);
						Intent intent = new Intent();
						intent.setAction("com.evrotia.goscreenlock.theme.gagagaga.view.GameActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						GameHelper.getContext().startActivity(intent);
					} else
					{
						mIsMiniGameLaunching = true;
						if (mMiniGameRewardLayer != null)
						{
							mMiniGameRewardLayer.setRewardType(0);
							mMiniGameRewardLayer
									.setVisible(mIsMiniGameLaunching);
						}
					}
				}
				break;
			case 200123:
				if (!mPetStateStore.isGameOver())
				{
					if (Utilities
							.isAppInstall(GameHelper.getContext(),
									"com.evrotia.goscreenlock.theme.pululuflip"))
					{
						googleTracker.trackEvent(gameCatagory, gameActionLaunch,
								GameHelper.getContext().getString(
										R.string.game_label_flip), 1L);
						Intent intent = new Intent();
						intent.setAction("com.evrotia.goscreenlock.theme.pululuflip.view.GameActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						GameHelper.getContext().startActivity(intent);
					} else
					{
						mIsMiniGameLaunching = true;
						if (mMiniGameRewardLayer != null)
						{
							mMiniGameRewardLayer.setRewardType(1);
							mMiniGameRewardLayer
									.setVisible(mIsMiniGameLaunching);
						}
					}
				}
				break;
			case 200124:
				if (!mPetStateStore.isGameOver())
				{
					if (Utilities
							.isAppInstall(GameHelper.getContext(),
									"com.evrotia.goscreenlock.theme.loops.getjar"))
					{
						googleTracker.trackEvent(gameCatagory, gameActionLaunch,
								GameHelper.getContext().getString(
										R.string.game_label_loops), 1L);
						Intent intent = new Intent();
						intent.setAction("com.evrotia.goscreenlock.theme.loops.getjar.view.GameActivity");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						GameHelper.getContext().startActivity(intent);
					} else
					{
						mIsMiniGameLaunching = true;
						if (mMiniGameRewardLayer != null)
						{
							mMiniGameRewardLayer.setRewardType(2);
							mMiniGameRewardLayer
									.setVisible(mIsMiniGameLaunching);
						}
					}
				}
				break;
			case 200125:
				if (!mPetStateStore.isGameOver())
				{
					if (Utilities.isAppInstall(GameHelper.getContext(),
							"com.jb.games.clash"))
					{
						googleTracker.trackEvent(gameCatagory, gameActionLaunch,
								GameHelper.getContext().getString(
										R.string.game_label_clash), 1L);
						// This case targets an explicit component instead of an intent action.
						Intent intent = new Intent();
						ComponentName component = new ComponentName(
								"com.jb.games.clash",
								"com.jb.games.clash.Clash");
						intent.setComponent(component);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						GameHelper.getContext().startActivity(intent);
					} else
					{
						mIsMiniGameLaunching = true;
						if (mMiniGameRewardLayer != null)
						{
							mMiniGameRewardLayer.setRewardType(3);
							mMiniGameRewardLayer
									.setVisible(mIsMiniGameLaunching);
						}
					}
				}
				break;

			// Turns off the tips on the status bottom buttons.
			case 400091:
				if (mStatusBottomButtons != null)
					mStatusBottomButtons.setTipsShown(false);
				break;

			// Closes the unlock condition chooser opened by 40033; onBackKey also sends it.
			case 400333:
				mIsDialogShow = false;
				break;

			default:
				break;
			}
			// Runs after every case, including codes not listed, which fall through the default
			// branch.
			super.handleMessage(msg);
		}
	}

}
