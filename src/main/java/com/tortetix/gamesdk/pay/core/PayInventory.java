/*
 * In-memory catalog of SKU details and purchases, each kept in its own map keyed by product id.
 * Only code in the same package can add entries; callers outside read single entries or check
 * ownership by product id.
 */
package com.tortetix.gamesdk.pay.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayInventory {
  private Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
  private Map<String, PurchaseInfo> purchaseInfoMap = new HashMap<String, PurchaseInfo>();

  PayInventory() {
  }

  public SkuDetails getSkuDetails(String productId) {
    return skuDetailsMap.get(productId);
  }

  public PurchaseInfo getPurchaseInfo(String productId) {
    return purchaseInfoMap.get(productId);
  }

  public boolean hasPurchase(String productId) {
    return purchaseInfoMap.containsKey(productId);
  }

  List<String> getPurchasedProductIds(String itemType) {
    List<String> result = new ArrayList<String>();
    for (PurchaseInfo purchase : purchaseInfoMap.values()) {
      if (purchase.getItemType().equals(itemType)) {
        result.add(purchase.getProductId());
      }
    }
    return result;
  }

  void addSkuDetails(SkuDetails d) {
    skuDetailsMap.put(d.getProductId(), d);
  }

  void addPurchaseInfo(PurchaseInfo p) {
    // Adding a second purchase with the same product id replaces the first.
    purchaseInfoMap.put(p.getProductId(), p);
  }
}
