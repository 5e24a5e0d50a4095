/*
 * Tabs of the reward page; report getStatisticValue rather than ordinal, since VIDEO is declared
 * last yet its value is 4.
 */
package com.evrotia.commerce.tokencoin.integralwall;

/**
 * 激励页的各个页签
 */
public enum AwardViewType {
	SLOT_MACHINE(1),	// 老虎机
	SIGN_IN(2),			// 签到
	GABBLE_GAME(3),		// 反应小游戏
	APP_DOWNLOAD(5),	// 下载应用
	VIDEO(4);			// 视频

	private final int statisticValue;

	AwardViewType(int statisticValue) {
		this.statisticValue = statisticValue;
	}

	/**
	 * 统计上报用的值
	 */
	public int getStatisticValue() {
		return statisticValue;
	}
}
