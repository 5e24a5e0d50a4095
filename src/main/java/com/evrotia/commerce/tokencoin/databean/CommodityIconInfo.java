/*
 * Wraps a single icon address for a commodity; the field is public and mutable.
 */
package com.evrotia.commerce.tokencoin.databean;

/**
 * 商品图标信息
 */
public class CommodityIconInfo {
	/** 图标地址，不加载图片时为空字符串 */
	public String url;

	public CommodityIconInfo(String url) {
		this.url = url;
	}
}
