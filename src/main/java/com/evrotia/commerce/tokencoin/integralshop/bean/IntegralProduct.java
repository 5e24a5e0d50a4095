/*
 * Holds one shop product parsed once from a server object; afterwards only price can change,
 * through setPrice.
 */
package com.evrotia.commerce.tokencoin.integralshop.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 积分商城的一个商品：包名即商品id，用serviceid和advposid向服务器询价。
 */
public class IntegralProduct implements Serializable {
    /**
     * A fixed version keeps serialized instances readable while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String pakageName;
    private int serviceid;
    private int advposid;
    private int type;
    private int mapId;
    private int price;
    private boolean canBuyRepeat;
    private boolean vip;
    private String icon;
    private String commodityDes;

    /**
     * Missing keys give defaults instead of throwing: 0 for numbers and an empty string for
     * pkgname, icon and des.
     */
    public IntegralProduct(JSONObject json) {
        pakageName = json.optString("pkgname");
        serviceid = json.optInt("serviceid");
        advposid = json.optInt("advposid");
        type = json.optInt("type");
        mapId = json.optInt("mapid");
        // The module's price stands until the price query answers.
        price = json.optInt("price");
        // Flags are true only for exactly 1, so a missing key, 0 or 2 all give false.
        canBuyRepeat = json.optInt("can_buy_repeat") == 1;
        vip = json.optInt("vip") == 1;
        icon = json.optString("icon");
        commodityDes = json.optString("des");
    }

    public String getPakageName() {
        return pakageName;
    }

    public int getServiceid() {
        return serviceid;
    }

    public int getAdvposid() {
        return advposid;
    }

    public int getType() {
        return type;
    }

    public int getMapId() {
        return mapId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public boolean isCanBuyRepeat() {
        return canBuyRepeat;
    }

    public boolean isVip() {
        return vip;
    }

    public String getIcon() {
        return icon;
    }

    public String getCommodityDes() {
        return commodityDes;
    }
}
