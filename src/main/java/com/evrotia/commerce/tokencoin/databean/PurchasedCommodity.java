/*
 * Builds purchase records, only for the commodity ids a caller asked about, from a server object
 * keyed by those ids.
 */
package com.evrotia.commerce.tokencoin.databean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购买的商品记录
 */
public class PurchasedCommodity {
	/** 商品id（应用商品为包名） */
	public String packageName;
	/** 服务器不知道时为-1 */
	public long mapId;
	/** 是否仍拥有（有效期未过） */
	private boolean owned;

	public boolean isOwned() {
		return owned;
	}

	/**
	 * 解析购买记录。datas中只含已购买过的商品，以商品id为键，例如
	 * {"com.example.item":{"owned":1,"mapid":3}}；只返回查询的商品id中有记录的那些。
	 */
	public static List<PurchasedCommodity> parseFromJson(JSONObject datas, List<String> commodityIds) {
		// Never returns null: null input gives an empty list, and results follow commodityIds
		// order, so ids ["a","b"] with only "a" present yield one record for "a", with mapId -1
		// when mapid is absent.
		List<PurchasedCommodity> list = new ArrayList<PurchasedCommodity>();
		if (datas == null || commodityIds == null) {
			return list;
		}
		for (String id : commodityIds) {
			JSONObject item = datas.optJSONObject(id);
			if (item != null) {
				PurchasedCommodity commodity = new PurchasedCommodity();
				commodity.packageName = id;
				commodity.mapId = item.optLong("mapid", -1);
				// Only exactly 1 counts as owned; a missing key or any other number gives false.
				commodity.owned = item.optInt("owned", 0) == 1;
				list.add(commodity);
			}
		}
		return list;
	}
}
