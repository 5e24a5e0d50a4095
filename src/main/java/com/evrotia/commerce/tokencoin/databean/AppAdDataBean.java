/*
 * Holds one recommended app read from a server JSON object: the constructor copies each field once
 * with optInt, optString or optDouble, and the getters only read them back, so an instance never
 * changes after it is built.
 */
package com.evrotia.commerce.tokencoin.databean;

import org.json.JSONObject;

/**
 * 积分墙上的一个应用推荐（下载并打开应用即可获得金币）
 */
public class AppAdDataBean {
	private int id;
	private String packageName;
	private String title;
	private String iconUrl;
	/** 排序优先级，越大越靠前 */
	private int priority;
	/** 激活后奖励的金币数 */
	private int amount;
	private int type;
	/** 统计用的标识 */
	private String tag;
	private double rating;
	private String size;
	private String downloadCount;

	/**
	 * Missing keys do not throw: optInt gives 0, optString gives an empty string and rating falls
	 * back to 0, so a bare {} yields id 0, an empty package name and amount 0.
	 */
	public AppAdDataBean(JSONObject json) {
		id = json.optInt("id");
		packageName = json.optString("pkgname");
		title = json.optString("title");
		iconUrl = json.optString("icon");
		priority = json.optInt("priority");
		amount = json.optInt("amount");
		type = json.optInt("type");
		tag = json.optString("tag");
		rating = json.optDouble("rating", 0);
		size = json.optString("size");
		downloadCount = json.optString("download_count");
	}

	public int getId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getPriority() {
		return priority;
	}

	public int getAmount() {
		return amount;
	}

	/**
	 * 列表上显示的金币数，即激活后奖励的金币数
	 */
	public int getCoin() {
		return amount;
	}

	public int getType() {
		return type;
	}

	public String getTag() {
		return tag;
	}

	public double getRating() {
		return rating;
	}

	public String getSize() {
		return size;
	}

	public String getDownloadCount() {
		return downloadCount;
	}

	@Override
	public String toString() {
		// Only id, package name, priority and amount are printed.
		return "[AppAdDataBean: id=" + id + ", packageName=" + packageName + ", priority=" + priority + ", amount="
				+ amount + "]";
	}
}
