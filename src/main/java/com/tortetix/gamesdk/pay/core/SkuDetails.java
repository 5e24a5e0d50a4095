/*
 * Parses one product listing from its JSON string into price, title, description and currency
 * fields, tagged with the item type the caller supplies.
 */
package com.tortetix.gamesdk.pay.core;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
  private String itemType;
  private String productId;
  private String type;
  private String price;
  private String title;
  private String description;
  private String json;
  private String priceCurrencyCode;
  /**
   * Price in micros: 1,990,000 means 1.99 of priceCurrencyCode.
   */
  private long priceAmountMicros;

  public SkuDetails(String itemType, String skuDetailsJson) throws JSONException {
    this.itemType = itemType;
    json = skuDetailsJson;
    // Malformed JSON throws JSONException; missing keys leave empty strings, and a missing
    // price_amount_micros leaves zero.
    JSONObject jsonObject = new JSONObject(this.json);
    productId = jsonObject.optString("productId");
    type = jsonObject.optString("type");
    price = jsonObject.optString("price");
    title = jsonObject.optString("title");
    description = jsonObject.optString("description");
    priceAmountMicros = jsonObject.optLong("price_amount_micros");
    priceCurrencyCode = jsonObject.optString("price_currency_code");
  }

  public String getProductId() {
    return productId;
  }

  /**
   * price is the display string exactly as the JSON gives it, while priceAmountMicros holds the
   * numeric amount.
   */
  public String getPrice() {
    return price;
  }

  public long getPriceAmountMicros() {
    return priceAmountMicros;
  }

  public String getPriceCurrencyCode() {
    return priceCurrencyCode;
  }

  @Override
  public String toString() {
    // The labels use m-prefixed names and mSku holds productId, so map them back to these fields
    // when reading logs.
    return "SkuDetails{" +
        "mItemType='" + itemType + '\'' +
        ", mSku='" + productId + '\'' +
        ", mType='" + type + '\'' +
        ", mPrice='" + price + '\'' +
        ", mTitle='" + title + '\'' +
        ", mDescription='" + description + '\'' +
        ", mPriceCurrencyCode='" + priceCurrencyCode + '\'' +
        ", mPriceAmountMicros='" + priceAmountMicros + '\'' +
        '}';
  }
}
