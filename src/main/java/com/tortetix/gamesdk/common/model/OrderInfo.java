package com.tortetix.gamesdk.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase order: the buyer's openId, the product, the game's payload, the server's order id (the verification
 * id it issues at preorder) and whether the server has verified the payment. Saved as text while a purchase is
 * incomplete.
 */
public class OrderInfo {
    private String openId;
    private String productId;
    private String payload;
    private String orderId;
    private boolean verified;

    public OrderInfo(String openId, String productId, String payload, String orderId, boolean verified) {
        this.openId = openId;
        this.productId = productId;
        this.payload = payload;
        this.orderId = orderId;
        this.verified = verified;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPayload() {
        return payload;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * The order as JSON text; fromString reads it back.
     */
    public static String serialize(OrderInfo order) {
        JSONObject json = new JSONObject();
        try {
            json.put("openId", order.openId);
            json.put("productId", order.productId);
            json.put("payload", order.payload);
            json.put("orderId", order.orderId);
            json.put("verified", order.verified);
        } catch (JSONException e) {
            // put only fails for non-finite numbers
        }
        return json.toString();
    }

    /**
     * Returns null for text that is not a serialized order.
     */
    public static OrderInfo fromString(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new OrderInfo(json.optString("openId", null), json.optString("productId", null),
                    json.optString("payload", null), json.optString("orderId", null), json.optBoolean("verified"));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "OrderInfo{openId='" + openId + "', productId='" + productId + "', payload='" + payload
                + "', orderId='" + orderId + "', verified=" + verified + "}";
    }
}
