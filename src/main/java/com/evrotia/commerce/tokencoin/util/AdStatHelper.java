/*
 * Builds 103-protocol statistic records for the wall's app recommendations. Each report method
 * sets its operation code and its own fields. upload then stamps function id 451 and the entrance,
 * which is the ad position id of the manager's current product, and hands the record to
 * Base103Statistic.upload together with the manager's isShowPurchaseToast value.
 */
package com.evrotia.commerce.tokencoin.util;

import android.content.Context;

import com.jb.ga0.commerce.util.statistics.Base103Statistic;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;

/**
 * 积分墙应用推荐的统计（103协议，与 CoinStatistic 同一功能点）
 */
public class AdStatHelper {

	/**
	 * 入口：打开积分墙时的广告位id
	 */
	public static int getEntrance() {
		return TokenCoinManager.getInstance().getProduct().advPosId;
	}

	public static void reportInstall(Context context, AppAdDataBean bean) {
		// The bean's type and id are turned into strings by concatenation with an empty string.
		upload(context, new Base103Statistic.Statistic103Params().operationCode("app_install")
				.sender(bean.getPackageName()).tabCategory("" + bean.getType()).associatedObj("" + bean.getId()));
	}

	public static void reportActivate(Context context, String type, String amount) {
		upload(context, new Base103Statistic.Statistic103Params().operationCode("app_activate").tabCategory(type)
				.associatedObj(amount));
	}

	public static void reportCommodity(Context context, String appId, String name) {
		upload(context, new Base103Statistic.Statistic103Params().operationCode("wall_commodity").sender(appId)
				.associatedObj(name));
	}

	public static void reportAdShow(Context context, String adIds, String tag) {
		upload(context, new Base103Statistic.Statistic103Params().operationCode("app_show").sender(tag)
				.associatedObj(adIds));
	}

	private static void upload(Context context, Base103Statistic.Statistic103Params params) {
		// This runs last, so every report carries the same function id and entrance whatever its
		// operation code.
		params.funId(451).entrance("" + getEntrance());
		Base103Statistic.upload(context, TokenCoinManager.getInstance().isShowPurchaseToast(), params);
	}
}
