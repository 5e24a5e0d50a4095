/*
 * Parses one purchase record from its JSON string, keeping the raw JSON for toString along with
 * the item type and signature given by the caller.
 */
package com.tortetix.gamesdk.pay.core;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
  private String itemType;
  private String orderId;
  private String packageName;
  private String productId;
  private long purchaseTime;
  private int purchaseState;
  private String developerPayload;
  private String purchaseToken;
  private String signature;

  private String originalJson;

  public PurchaseInfo(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
    this.itemType = itemType;
    originalJson = jsonPurchaseInfo;
    // Malformed JSON throws JSONException here; absent fields then fall back to empty strings or
    // zero through the opt getters.
    JSONObject o = new JSONObject(originalJson);
    orderId = o.optString("orderId");
    packageName = o.optString("packageName");
    productId = o.optString("productId");
    purchaseTime = o.optLong("purchaseTime");
    purchaseState = o.optInt("purchaseState");
    developerPayload = o.optString("developerPayload");
    // The token comes from "token" when present, otherwise from "purchaseToken", otherwise it is
    // empty.
    purchaseToken = o.optString("token", o.optString("purchaseToken"));
    this.signature = signature;
  }

  public String getItemType() {
    return itemType;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getProductId() {
    return productId;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  @Override
  public String toString() {
    return "PurchaseInfo(type:" + itemType + "):" + originalJson;
  }
}
