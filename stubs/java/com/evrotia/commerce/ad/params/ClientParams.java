/* Stand-in for the maker's ad SDK (not the real SDK): facts about the client given at initSDK (buy channel, first
 * run time, upgrade flag); the stand-in only keeps them. */
package com.evrotia.commerce.ad.params;

public class ClientParams {
    private final String mBuyChannel;
    private final long mFirstRunTime;
    private final boolean mUpgrade;

    public ClientParams(String buyChannel, long firstRunTime, boolean upgrade) {
        mBuyChannel = buyChannel;
        mFirstRunTime = firstRunTime;
        mUpgrade = upgrade;
    }

    @Override
    public String toString() {
        return "buyChannel=" + mBuyChannel + ", firstRunTime=" + mFirstRunTime + ", upgrade=" + mUpgrade;
    }
}
