/* Stand-in for the Google Analytics v2 SDK's Item (not the real SDK): a plain record of one product line of a
 * Transaction, built with Item.Builder. */
package com.google.analytics.tracking.android;

/**
 * Unlike the SDK's Item, which has getters for its fields, this one has none; only toString()
 * reads them.
 */
public class Item {
    private final String mSku;
    private final String mName;
    private final long mPriceInMicros;
    private final long mQuantity;
    private final String mProductCategory;

    private Item(Builder builder) {
        mSku = builder.mSku;
        mName = builder.mName;
        mPriceInMicros = builder.mPriceInMicros;
        mQuantity = builder.mQuantity;
        mProductCategory = builder.mProductCategory;
    }

    @Override
    public String toString() {
        return "{sku=" + mSku + " name=" + mName + " priceMicros=" + mPriceInMicros + " quantity=" + mQuantity
                + " category=" + mProductCategory + "}";
    }

    public static class Builder {
        private final String mSku;
        private final String mName;
        private final long mPriceInMicros;
        private final long mQuantity;
        private String mProductCategory;

        public Builder(String sku, String name, long priceInMicros, long quantity) {
            mSku = sku;
            mName = name;
            mPriceInMicros = priceInMicros;
            mQuantity = quantity;
        }

        public Builder setProductCategory(String productCategory) {
            mProductCategory = productCategory;
            return this;
        }

        public Item build() {
            return new Item(this);
        }
    }
}
