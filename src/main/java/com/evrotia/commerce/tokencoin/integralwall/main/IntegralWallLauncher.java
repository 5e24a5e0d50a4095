/*
 * Lazily creates one shared launcher that forwards the integral wall request to TokenCoinApi. The
 * API is looked up for the given context on each call, and open only delegates to launch, so both
 * names behave the same.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.content.Context;

import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;

/**
 * 启动积分墙，即 {@link TokenCoinApi#openIntegralWall(Context, int, CommodityInfo, IntegralWallManager.PurchaseListener)}。
 * Callers use both names, launch and open.
 */
public class IntegralWallLauncher {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static IntegralWallLauncher instance;

	public static IntegralWallLauncher getInstance() {
		if (instance == null) {
			instance = new IntegralWallLauncher();
		}
		return instance;
	}

	public void launch(Context context, int advPosId, CommodityInfo commodityInfo,
			IntegralWallManager.PurchaseListener listener) {
		// The context is used twice: once to get the API instance and once as the first argument
		// to openIntegralWall; the position id, commodity and listener pass through unchanged.
		TokenCoinApi.getInstance(context).openIntegralWall(context, advPosId, commodityInfo, listener);
	}

	public void open(Context context, int advPosId, CommodityInfo commodityInfo,
			IntegralWallManager.PurchaseListener listener) {
		launch(context, advPosId, commodityInfo, listener);
	}
}
