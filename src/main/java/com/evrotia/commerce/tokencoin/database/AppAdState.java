/*
 * Holds one recommended app's progress, copied to and from TokenCoinProvider rows, with every time
 * check measured from updateTime.
 */
package com.evrotia.commerce.tokencoin.database;

import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;

/**
 * 一个应用推荐的状态：0-已点击，1-已安装，2-已激活（已领取金币）。
 * 点击后一天内安装、安装后一天内打开才有效。
 */
public class AppAdState {
	/** 状态的有效时长：从最后一次变化（点击或安装）算起 */
	static final long VALID_DURATION = 24L * 60 * 60 * 1000;
	/** 安装后多久再提醒一次打开应用 */
	static final long REMIND_DELAY = 30L * 60 * 1000;

	public int status;
	public String packageName;
	public int priority;
	/** 激活后奖励的金币数 */
	public int amount;
	public int type;
	/** 最后一次状态变化的时间 */
	public long updateTime;
	/** 从数据库读出的状态没有推荐数据 */
	public AppAdDataBean adBean;
	/** 已提醒打开应用的次数 */
	public int retryCount;

	public boolean isValid() {
		// Example: with updateTime one hour ago, the age is 3,600,000 ms, below VALID_DURATION
		// (86,400,000), so this returns true. At exactly 24 hours it already returns false.
		return System.currentTimeMillis() - updateTime < VALID_DURATION;
	}

	/**
	 * 安装提醒用的闹钟id（不同于以包名hash为id的激活超时闹钟）
	 */
	public int getAlarmId() {
		return ("tokencoin_install_" + packageName).hashCode();
	}

	/**
	 * 距离再次提醒打开应用还有多久，已到时为0或负数
	 */
	public long getDelayMillis() {
		// Example: updated 10 minutes ago gives 1,800,000 − 600,000 = 1,200,000 ms.
		return updateTime + REMIND_DELAY - System.currentTimeMillis();
	}

	/**
	 * 距离状态失效还有多久
	 */
	public long getTimeout() {
		return updateTime + VALID_DURATION - System.currentTimeMillis();
	}

	/**
	 * 用另一份（例如其他进程写入的）状态更新本状态；没有推荐数据时保留原有的。
	 */
	public void updateFrom(AppAdState other) {
		// packageName is not copied, so apply this only to a state already matched by package.
		status = other.status;
		priority = other.priority;
		amount = other.amount;
		type = other.type;
		updateTime = other.updateTime;
		retryCount = other.retryCount;
		if (other.adBean != null) {
			adBean = other.adBean;
		}
	}

	@Override
	public String toString() {
		return "[AppAdState: packageName=" + packageName + ", status=" + status + ", amount=" + amount
				+ ", updateTime=" + updateTime + ", retryCount=" + retryCount + "]";
	}
}
