/*
 * Lazily creates and caches two shared HttpAdapter instances that differ only in their connection
 * thread limit: two for the high adapter, one for the low. Each adapter keeps the context from its
 * first call; contexts passed later are ignored.
 */
package com.evrotia.commerce.tokencoin.core;

import android.content.Context;

import com.sytadex.utils.net.HttpAdapter;

public class HttpAdapterFactory {

    private static HttpAdapter highConcurrencyAdapter = null;

    private static HttpAdapter lowConcurrencyAdapter = null;

    public static HttpAdapter getHighConcurrencyAdapter(Context context) {
        if (highConcurrencyAdapter == null) {
            highConcurrencyAdapter = new HttpAdapter(context);
            highConcurrencyAdapter.setMaxConnectThreadNum(2);
        }
        return highConcurrencyAdapter;
    }

    public static HttpAdapter getLowConcurrencyAdapter(Context context) {
        if (lowConcurrencyAdapter == null) {
            lowConcurrencyAdapter = new HttpAdapter(context);
            lowConcurrencyAdapter.setMaxConnectThreadNum(1);

        }
        return lowConcurrencyAdapter;
    }

}
