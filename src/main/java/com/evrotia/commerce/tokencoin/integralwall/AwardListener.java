/*
 * Base callback for awards from the slot, shop, sign-in and video sources: subclasses must handle
 * award success and failure, and the other hooks by default decline or do nothing.
 */
package com.evrotia.commerce.tokencoin.integralwall;

import com.evrotia.commerce.tokencoin.account.PurchasedCommodityHttpRequest;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;

import java.util.List;

public abstract class AwardListener {

	public static enum From {
		SLOT,	// 老虎机
		SHOP,	// 积分商城
		SIGN,	// 签到
		VIDEO,	// 视频窗
	}

	/**
	 * 提交任务奖励
	 */
	public abstract void onCommodityAwarded(int currency, CommodityInfo info, From from);

	public abstract void onCommodityFailed(int currency, CommodityInfo info, From from);
	
	public boolean handleCommodityClick(int currency, CommodityInfo info, From from){
		return false;
	}

	public boolean shouldShowView(AwardViewType awardType) {
		return false;
	}
	
	public boolean isAwardEnabled() {
		return false;
	}

	/**
	 * Default loads nothing and reports success at once with a null list.
	 */
	public void loadCommodities(List<CommodityInfo> list, PurchasedCommodityHttpRequest.PurchasedCommodityCallback callback) {
		if(callback != null) {
			callback.onPurchasedSuccess(null);
		}
	}

	public boolean shouldInterceptExit() {
		return false;
	}
}
