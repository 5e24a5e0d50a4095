/* Stand-in for the Google Analytics v2 SDK's Transaction (not the real SDK): a plain record of an in-app purchase
 * and its items, built with Transaction.Builder, for Tracker.trackTransaction to log locally. */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's Transaction, which has getters, this one has none, so only toString() reads the
 * fields and the items, which print through Item.toString() in the order added.
 */
public class Transaction {
    private final String mTransactionId;
    private final long mTotalCostInMicros;
    private final String mAffiliation;
    private final long mTotalTaxInMicros;
    private final long mShippingCostInMicros;
    private final List<Item> mItems = new ArrayList<Item>();

    private Transaction(Builder builder) {
        mTransactionId = builder.mTransactionId;
        mTotalCostInMicros = builder.mTotalCostInMicros;
        mAffiliation = builder.mAffiliation;
        mTotalTaxInMicros = builder.mTotalTaxInMicros;
        mShippingCostInMicros = builder.mShippingCostInMicros;
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    @Override
    public String toString() {
        return "id=" + mTransactionId + " totalMicros=" + mTotalCostInMicros + " affiliation=" + mAffiliation
                + " taxMicros=" + mTotalTaxInMicros + " shippingMicros=" + mShippingCostInMicros + " items=" + mItems;
    }

    public static class Builder {
        private final String mTransactionId;
        private final long mTotalCostInMicros;
        private String mAffiliation;
        private long mTotalTaxInMicros;
        private long mShippingCostInMicros;

        public Builder(String transactionId, long totalCostInMicros) {
            mTransactionId = transactionId;
            mTotalCostInMicros = totalCostInMicros;
        }

        public Builder setAffiliation(String affiliation) {
            mAffiliation = affiliation;
            return this;
        }

        public Builder setTotalTaxInMicros(long totalTaxInMicros) {
            mTotalTaxInMicros = totalTaxInMicros;
            return this;
        }

        public Builder setShippingCostInMicros(long shippingCostInMicros) {
            mShippingCostInMicros = shippingCostInMicros;
            return this;
        }

        public Transaction build() {
            return new Transaction(this);
        }
    }
}
