/*
 * Static helpers that decide whether ads for a position may load, show or be diluted. Each check
 * reads state that other code has already written to the multiprocess preferences, MopubDatabase,
 * SupplyDatabase, ShowRecorder or the SimpleAB singleton. isUserCheckEnabled feeds both SimpleAB's
 * PLAN branch, reached through checkAB and shouldShowAd, and isSupplyDiluted, so changing it moves
 * display and dilution decisions together. createLoader picks exactly one loader per request and
 * always returns a non-null one.
 */
package com.evrotia.commerce.mopub.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.io.MultiprocessSharedPreferences;
import com.evrotia.commerce.ad.appmonet.AppMonetSettingUtils;
import com.evrotia.commerce.ad.appmonet.IAppMonetCanLoad;
import com.evrotia.commerce.ad.http.bean.BaseModuleDataItemBean;
import com.evrotia.commerce.ad.manager.AdSdkManager;
import com.evrotia.commerce.mopub.AdLoader;
import com.evrotia.commerce.mopub.AppMonetLoader;
import com.evrotia.commerce.mopub.EmptyLoader;
import com.evrotia.commerce.mopub.appmonet.AppMonetBannerLoader;
import com.evrotia.commerce.mopub.appmonet.AppMonetSupport;
import com.evrotia.commerce.mopub.autofresh.base.AutoFreshHelper;
import com.evrotia.commerce.mopub.position.PositionConfig;
import com.evrotia.commerce.mopub.position.ShowRecorder;
import com.evrotia.commerce.mopub.position.stats.PositionStats;
import com.evrotia.commerce.mopub.model.PositionInfo;
import com.evrotia.commerce.mopub.database.MopubDatabase;
import com.evrotia.commerce.mopub.database.SupplyDatabase;
import com.evrotia.commerce.mopub.utils.SimpleAB.ABResult;

import java.util.List;

public class MopubSettingUtils {

	/**
	 * 判断用户来源或渠道是否已经改变
	 */
	public static boolean isChannelChanged(Context context, String channel, String from) {
		// Stored keys that are absent read as empty strings, so on a first call any non-empty from
		// or channel counts as changed.
		SharedPreferences pre = getPrefs(context);
		String lastInitFrom = pre.getString("user_from", "");
		String lastInitChannel = pre.getString("buyChannel", "");
		String cid = AdSdkManager.getInstance().getCid();
		// Needs a differing value plus a non-null cid other than "-1"; e.g. stored "a"/"x", args
		// "a"/"y" and cid "7" give true, but the same with cid "-1" give false.
		if (lastInitFrom != null && lastInitChannel != null && cid != null
				&& (!lastInitFrom.equals(from) || !lastInitChannel.equals(channel))
				&& !cid.equals("-1")
				) {
			return true;
		}
		return false;
	}
	/**
	 * 获得 adsdk_client_params 首选项
	 */
	static SharedPreferences getPrefs(Context context) {
		return MultiprocessSharedPreferences.getSharedPreferences(context, "adsdk_client_params", Context.MODE_PRIVATE);
	}

	/**
	 * 位置id 是否存在配置
	 */
	public static boolean isPositionConfigured(int positionId, Context context) {
		boolean found = false;
		// A linear scan over the configured ids; an empty list gives false.
		List<Integer> ids =  MopubDatabase.getInstance(context).getPositionIds();
		for (int i = 0; i < ids.size(); i++) {
			if (positionId == ids.get(i)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * 创建广告加载对象
	 */
	public static AdLoader createLoader(Context context, String dataSource, String msgId, BaseModuleDataItemBean bean, IAppMonetCanLoad canLoad) {
		AdLoader adLoader = null;
		// The checks run in order: AppMonet first, then banner support, then the EmptyLoader
		// fallback.
		if (canLoad.canLoadAppMonet(dataSource, AppMonetSettingUtils.isAppMonetVideo(bean), msgId)) {
			adLoader = new AppMonetLoader(context, msgId);
		} else if (AppMonetSupport.isSupported(context, bean)) {
			adLoader = new AppMonetBannerLoader(context, bean);
		} else {
			adLoader = new EmptyLoader();
		}
		return adLoader;
	}

	/**
	 * 是否还有此位置的配额数据
	 * @return true 有  false 没有
	 */
	public static boolean hasPositionQuota(int positionId, Context context, PositionInfo info) {
		MopubDatabase mDataBase = MopubDatabase.getInstance(context);
		int freshStatus = mDataBase.getFreshStatus(positionId);
		// info is only dereferenced when the status is exactly 1, because the && short-circuits.
		if (freshStatus == 1 && info.getQuota() > 0) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 根据 位置 和 广告 当前的 数据状态来判断是否要 补稀
	 * @return true 补稀 false 不补稀
	 */
	public static boolean hasFreshQuota(Context context, PositionInfo positionInfo, int positionId) {
		int showCount = MopubDatabase.getInstance(context).getShowCount(positionId);
		ShowRecorder showRecordManager =  ShowRecorder.getInstance(context);
		// Any one condition refuses: no recorded shows, a non-positive fresh quota, or a show
		// count of 0 or 1. For example, 3 records, fresh quota 2 and show count 2 give true.
		if (showRecordManager.size() <= 0
				|| positionInfo.getFreshQuota() <= 0
				|| showCount <= 1) {
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 数据源为39的banner广告由自动刷新判断能否展示，其他广告直接返回true
	 */
	public static boolean canShowBanner(BaseModuleDataItemBean model, Context mContext, int positionId) {
		// Only banners from data source 39 go to AutoFreshHelper; non-banner ads from that source
		// always pass.
		if (39 == model.getAdvDataSource() && BaseModuleDataItemBean.isBannerAd(model)) {
			return AutoFreshHelper.canAutoFresh(mContext, model, positionId);
		}else{
			return true;
		}
	}

	/**
	 * 返回当前位置是否是审核用户
	 * @return true 是 false 不是
	 */
	public static boolean isUserCheckEnabled(int positionId, Context mContext) {
		boolean settingtenabled = hasAnyPositionConfig(mContext);
		LogUtils.d("debug_mopub","[MopubSettingUtils::isCheckUser]是否有下发过位置配置：" + settingtenabled);
		// With no position config stored at all, every position counts as a check user, whatever
		// its flag.
		if (MopubDatabase.getInstance(mContext).getCheckFlag(positionId) == 1 || !settingtenabled ) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 是否有下发位置配置
	 */
	public static boolean hasAnyPositionConfig(Context mContext) {
		boolean hasAny = MopubDatabase.getInstance(mContext).getPositionIds().size() != 0;
		LogUtils.d("adsdk_appmonet","[MopubSettingUtils::isCheckUser]是否有下发过位置配置：" + hasAny);
		return hasAny;
	}

	public static boolean checkAB(int positionId,  Context context) {
		SimpleAB ab = SimpleAB.getInstance(context);
		ABResult result = ab.getResult();
		return result.checkScreen(context, positionId);
	}

	public static boolean shouldShowAd(int positionId, Context context) {
		// ShowLimiter is consulted only when the A/B check passes.
		return checkAB(positionId, context) && !ShowLimiter.isLimited(context);
	}

	/**
	 * 是否是需要补稀
	 * @return true 是  false 不是
	 */
	public static boolean isSupplyDiluted (int positionId, Context mContext) {
		SimpleAB ab = SimpleAB.getInstance(mContext);
		ABResult result = ab.getResult();
		// canrefresh is true inside 23:00–06:59, and being true blocks dilution.
		boolean canrefresh = ABResult.isInRestrictDura();
		boolean isRefresh = isUnderRefreshLimit(positionId, mContext);
		PositionStats positionStats = MopubDatabase.getInstance(mContext).getPositionStats(positionId);
		// A missing stats row gives an interval of 0, which alone disables dilution.
		long mRefershDuration = positionStats == null ? 0 : positionStats.getDiluteInterval();
		boolean isEnabled = MopubSettingUtils.isUserCheckEnabled(positionId, mContext);
		LogUtils.d("mopub_dilute","[MopubSupplyDiluteHelper::checkAndHookIsSupplyDilute]" + "位置" + positionId + "补稀释条件检查:是否审核用户："+isEnabled +",补稀释时间间隔："+mRefershDuration + ",是否还有用户刷不到2次："+isRefresh + ",是否在23点到6点："+canrefresh);
		// All four conditions must hold. For example, a non-check user with interval 60000, config
		// count 1 and hour 14 gives true; the same case at hour 23 gives false.
		boolean should = (!isEnabled && mRefershDuration > 0  && isRefresh && !canrefresh);
		LogUtils.d("mopub_dilute","[MopubSupplyDiluteHelper::checkAndHookIsSupplyDilute]" + positionId + "是否满足补稀释总条件检查:"+should);
		return should;
	}

	/**
	 * 位置配置的次数是否在0到2次之间（不含2）
	 */
	public static boolean isUnderRefreshLimit(int positionId, Context mContext) {
		int count = MopubDatabase.getInstance(mContext).getShowCount(positionId);
		// The current show count is part of the config lookup; a null config yields false.
		PositionConfig positionConfig = SupplyDatabase.getInstance(mContext).getPositionConfig(positionId, count);
		return positionConfig != null && positionConfig.getCount() >= 0 && positionConfig.getCount() < 2;
	}

	/**
	 * 是否不空
	 */
	public static boolean isNotEmpty(String str) {
		// Null and empty both give false; hasText behaves identically.
		return !TextUtils.isEmpty(str);
	}

	/**
	 * 是否有字符
	 */
	public static boolean hasText(String cs) {
		return !TextUtils.isEmpty(cs);
	}
}
