/*
 * Builds one shop category and its product list from a server object; the constructor parses each
 * commodity into an IntegralProduct, and the list can later be replaced through setCommodityList.
 */
package com.evrotia.commerce.tokencoin.integralshop.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城的一类商品：styleType 决定列表样式（IntegralConstants.ListStyleType），more 为1时显示“更多”。
 */
public class CommodityCatagory implements Serializable {
    private static final long serialVersionUID = 1L;

    private int commodityType;
    private int styleType;
    private String descript;
    private int more;
    /**
     * Starts as an empty list, so a category without commodities still has a non-null list until a
     * setter call replaces it.
     */
    private List<IntegralProduct> commodityList = new ArrayList<IntegralProduct>();

    public CommodityCatagory(JSONObject json) {
        commodityType = json.optInt("commodity_type");
        styleType = json.optInt("style_type");
        descript = json.optString("descript");
        more = json.optInt("more");
        JSONArray commodities = json.optJSONArray("commodities");
        // A missing commodities array ends the loop at once; entries that are not objects are
        // skipped, and the rest keep server order.
        for (int i = 0; commodities != null && i < commodities.length(); i++) {
            JSONObject commodity = commodities.optJSONObject(i);
            if (commodity != null) {
                commodityList.add(new IntegralProduct(commodity));
            }
        }
    }

    public List<IntegralProduct> getCommodityList() {
        return commodityList;
    }

    public void setCommodityList(List<IntegralProduct> commodityList) {
        this.commodityList = commodityList;
    }

    public int getCommodityType() {
        return commodityType;
    }

    public int getStyleType() {
        return styleType;
    }

    public String getDescript() {
        return descript;
    }

    public int getMore() {
        return more;
    }
}
