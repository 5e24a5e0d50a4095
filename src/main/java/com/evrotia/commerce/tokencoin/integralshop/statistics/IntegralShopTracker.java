/*
 * Static entry points, one per shop event, that map each event to a fixed operation code and copy
 * the caller's arguments into entry fields before calling uploadStatisticData2 synchronously. The
 * upload runs on the caller's thread, so a call from an activity callback briefly runs the main
 * thread at background priority.
 */
package com.evrotia.commerce.tokencoin.integralshop.statistics;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

public class IntegralShopTracker extends IntegralShopStatistic {

    private static ScheduledExecutorService executor;
    private static int MAX_THREADS = 3;
    
    public static void uploadStoreView(Context context) {
        uploadStatisticData2(new StatisticsEntry.Builder(context, "store_f000").build());
    }
    
    public static void uploadProductClick(Context context, String serviceId) {
        uploadStatisticData2(new StatisticsEntry.Builder(context, "product_i000").setRelatedObject(serviceId).build());
    }

	public static void uploadProductBanner(Context context, String serviceId, String category, String mapId) {
		// Banner clicks fill three fields: serviceId as related object, category as tab category
		// and mapId as map id.
		uploadStatisticData2(new StatisticsEntry.Builder(context, "product_banner_a000").setRelatedObject(serviceId).setTabCategory(category).setMapId(mapId).build());
	}

    public static void uploadStoreMore(Context context, String id) {
		uploadStatisticData2(new StatisticsEntry.Builder(context, "store_more").setRelatedObject(id).build());
	}
    
    public static void uploadProductBack(Context context, String exitType) {
		uploadStatisticData2(new StatisticsEntry.Builder(context, "product_back").setTabCategory(exitType).build());
    }
    
	public static void uploadBuyView(Context context, String categoryId) {
        uploadStatisticData2(new StatisticsEntry.Builder(context, "buy_f000").setTabCategory(categoryId).build());
	}
	
	public static void uploadNoThreshold(Context context, String serviceId) {
		// The service id goes into the tab category field here, not into the related object.
		uploadStatisticData2(new StatisticsEntry.Builder(context, "no_th_cli").setTabCategory(serviceId).build());
	}
	
	public static void uploadBuyConfirm(Context context, String categoryId, String serviceId, String mapId) {
		// Category id goes to related object and service id to tab category, the reverse of the
		// mapping in uploadProductBanner.
		uploadStatisticData2(new StatisticsEntry.Builder(context, "buy_yes").setRelatedObject(categoryId).setTabCategory(serviceId).setMapId(mapId).build());
	}
	
	public static void uploadPayClick(Context context, String categoryId, String serviceId, String mapId) {
		uploadStatisticData2(new StatisticsEntry.Builder(context, "pay_bu_cli").setRelatedObject(categoryId).setTabCategory(serviceId).setMapId(mapId).build());
	}

	public static void uploadEarnClick(Context context) {
		uploadStatisticData2(new StatisticsEntry.Builder(context, "earn_cli").build());
	}
	
	/**
	 * Synchronized on the class so two concurrent calls cannot both shut the executor down;
	 * clearing the field makes repeat calls no-ops.
	 */
	public static synchronized void shutdownExecutor() {
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}
}
