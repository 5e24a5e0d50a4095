/*
 * Describes a commodity bought with coins; callers fill the public fields directly, and isValid
 * checks the two that a purchase needs.
 */
package com.evrotia.commerce.tokencoin.databean;

import android.text.TextUtils;

/**
 * 商品信息：用金币兑换的商品
 */
public class CommodityInfo {
	/** 商品id */
	public String id;
	/** 价格（金币数） */
	public int coins;
	/** 有效期，-1表示不上传 */
	public int effectiveTime = -1;
	/** 商品类型 */
	public int type;
	public long mapId;
	/** 获得该商品的老虎机槽位 */
	public int slot;
	public String name;
	public CommodityIconInfo iconInfo;

	public CommodityInfo(String id, int coins, CommodityIconInfo iconInfo) {
		this.id = id;
		this.coins = coins;
		this.iconInfo = iconInfo;
	}

	/**
	 * Delegates first so the three-argument setup runs, then overrides the default effective time
	 * of -1.
	 */
	public CommodityInfo(String id, int coins, int effectiveTime, CommodityIconInfo iconInfo) {
		this(id, coins, iconInfo);
		this.effectiveTime = effectiveTime;
	}

	/**
	 * 有商品id且价格不为负数时有效
	 */
	public boolean isValid() {
		// A null or empty id fails; a price of 0 passes while -1 fails.
		return !TextUtils.isEmpty(id) && coins >= 0;
	}

	@Override
	public String toString() {
		return "[CommodityInfo: id=" + id + ", coins=" + coins + ", effectiveTime=" + effectiveTime + "]";
	}
}
