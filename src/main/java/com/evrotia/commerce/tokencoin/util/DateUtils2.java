package com.evrotia.commerce.tokencoin.util;

import java.util.Calendar;

/**
 * 日期计算
 */
public class DateUtils2 {
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * 距离给定时间过去的整24小时数。例如23小时前为0，25小时前为1。
	 */
	public static long daysSince(long time) {
		return (System.currentTimeMillis() - time) / DAY;
	}

	/**
	 * 距离给定时间过去的日历天数（本地时区）。例如昨天23:00到今天01:00为1。
	 */
	public static long calendarDaysSince(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		startOfDay(then);
		Calendar today = Calendar.getInstance();
		startOfDay(today);
		// Rounding absorbs the hour a daylight saving change adds to or takes from a day.
		return Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / (double) DAY);
	}

	private static void startOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}
}
