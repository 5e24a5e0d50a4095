/*
 * Routes one statistics record to StatisticsManager, choosing between the options-based upload and
 * the plain upload.
 */
package com.evrotia.commerce.tokencoin.integralshop.statistics;

import android.content.Context;

import com.sytadex.go.gostaticsdk.OnInsertDBListener;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.sytadex.go.gostaticsdk.beans.OptionBean;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.io.StringUtils;

public abstract class StatisticsSender {

	/**
	 * isOptionEnabled returns false for every optType, so the choice rests on args: with at least
	 * one argument, args[0] must be a Boolean (otherwise ClassCastException) and goes into an
	 * OptionBean with key 0; with none, plain uploadStaticData is used.
	 */
	protected static void sendStatistic(Context context, int module, int optType, StringBuffer report, Object... args) {
		// Logging is only ever switched on here, never off.
		if (LogUtils.sIsLog) {
			StatisticsManager.getInstance(context).enableLog(true);
		}
		
		StatisticsManager manager = null;
		if (isOptionEnabled(optType)) {
			manager = StatisticsManager.getInstance(context);
			manager.uploadStaticDataForOptions(module, optType, StringUtils.toString(report), null, new OptionBean(3, Boolean.valueOf(true)));
		} else {
			if (args.length > 0) {
				manager = StatisticsManager.getInstance(context);
				manager.uploadStaticDataForOptions(module, optType, StringUtils.toString(report), null, new OptionBean(0, (Boolean) args[0]));
			} else {
				manager = StatisticsManager.getInstance(context);
				manager.uploadStaticData(module, optType, StringUtils.toString(report), (OnInsertDBListener) null);
			}
		}
	}

	private static boolean isOptionEnabled(int optType) {
		
		return false;
	}
	
}
