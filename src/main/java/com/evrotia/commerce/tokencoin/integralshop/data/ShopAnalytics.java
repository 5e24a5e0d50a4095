package com.evrotia.commerce.tokencoin.integralshop.data;

import android.content.Context;

import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.integralshop.statistics.StatisticsSender;
import com.evrotia.commerce.tokencoin.util.AdStatHelper;

/**
 * 积分商城数据层的统计
 */
public class ShopAnalytics {

	public static class ErrorReporter extends StatisticsSender {
		/**
		 * Reports the shop page as failed to show (store_f000 with result 0) when its commodity
		 * modules could not be had, in the 103 format of IntegralShopStatistic.
		 */
		public static void reportQueryFailure(Context context) {
			StringBuffer report = new StringBuffer();
			report.append(451).append("||");	//功能点ID
			report.append("").append("||");		//统计对象
			report.append("store_f000").append("||");	//操作代码
			report.append(0).append("||");		//操作结果
			report.append(AdStatHelper.getEntrance()).append("||");	//入口
			report.append("").append("||");		//Tab分类
			report.append(TokenCoinManager.getInstance().getProduct().advPosId).append("||");	//位置
			report.append("").append("||");		//关联对象
			report.append("").append("||");		//广告ID
			report.append("");					//备注
			sendStatistic(context.getApplicationContext(), 103, 451, report);
		}
	}
}
