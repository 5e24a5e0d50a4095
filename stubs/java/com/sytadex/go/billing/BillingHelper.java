/* Stand-in for the maker's Play billing helper (not the real library): only the listener types the coin purchase
 * screen declares. There is no Play billing here, so nothing calls them: no purchase is ever made or owned. */
package com.sytadex.go.billing;

public class BillingHelper {

    public interface BillingListener {
    }

    public interface InventoryListener {
        void onInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }
}
