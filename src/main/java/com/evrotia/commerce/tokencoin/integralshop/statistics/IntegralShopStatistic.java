/*
 * Builds one pipe-delimited statistics record for the integral shop and hands it to
 * StatisticsSender. Callers create a StatisticsEntry through its Builder, which holds the
 * operation code and the optional fields. The entry constructor itself fills entrance, position
 * and remark from global singletons at build time. uploadStatisticData2 then joins ten fields with
 * "||" and sends them as module 103 on the calling thread, whose priority is lowered to background
 * during the send.
 */
package com.evrotia.commerce.tokencoin.integralshop.statistics;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.util.AdStatHelper;

/**
 * 积分商城统计接口
 */
public class IntegralShopStatistic extends StatisticsSender {

	protected static void uploadStatisticData2(StatisticsEntry entry) {
		// TextUtils.isEmpty covers both null and "", so an entry without an operation code is
		// dropped silently and the thread priority is left untouched.
		if (TextUtils.isEmpty(entry.operationCode)) {
			return;
		}
		// The old priority is saved so the finally block can restore it even if sendStatistic
		// throws; the log call below runs only when sending returns normally.
		int oldPriority = Process.getThreadPriority(Process.myTid());
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		// Field order is fixed and unset String fields print as the text "null"; a store view
		// record looks like
		// 451||null||store_f000||1||<entrance>||null||<position>||null||null||<request code>.
		StringBuffer report = new StringBuffer();
		report.append(entry.featureId).append("||");			//功能点ID
		report.append(entry.mapId).append("||");				//统计对象(mapId)
		report.append(entry.operationCode).append("||");		//操作代码
		report.append(entry.result).append("||");			//操作结果
		report.append(entry.entrance).append("||");			//入口
		report.append(entry.tabCategory).append("||");		//Tab分类
		report.append(entry.position).append("||");			//位置
		report.append(entry.relatedObject).append("||");		//关联对象
		report.append(entry.adId).append("||");				//广告ID
		report.append(entry.remark);						//备注

		try {
			sendStatistic(entry.context, 103, entry.featureId, report);
		} finally {
			Process.setThreadPriority(oldPriority);
		}
		LogUtils.d("IntegralShopStatistic", "uploadStatisticData( " 
				+ "/功能点ID : " + entry.featureId 
				+ "   /统计对象(mapId) : " + entry.mapId
				+ "   /操作代码 : " + entry.operationCode
				+ "   /操作结果 : " + entry.result
				+ "   /入口 : " + entry.entrance
				+ "   /Tab分类 : " + entry.tabCategory
				+ "   /位置 : " + entry.position
				+ "   /关联对象 : " + entry.relatedObject
				+ "   /广告ID : " + entry.adId
				+ "   /备注 : " + entry.remark
				+ " )");
	}
	
	/**
	 * 上传统计数据的实体类
	 */
	static class StatisticsEntry {
		
		public final int featureId;		//功能点ID
		public final Context context;	//上下文
		public final String mapId;		//统计对象 mapId
		public final String operationCode;	//操作代码
		public final String entrance;		//入口
		public final int result;			//操作结果
		public final String tabCategory;	//tab分类
		public final String relatedObject;	//关联对象
		public final String adId;			//广告Id
		public final String position;		//位置
		public final String remark;			//备注
		
		public StatisticsEntry(Builder builder) {
			this.context = builder.context;
			this.result = builder.result;
			this.operationCode = builder.operationCode;
			// getFeatureId returns 451 for every operation code, so all shop records share feature
			// id 451, which sendStatistic also receives as its optType.
			this.featureId = getFeatureId(builder.operationCode);
			this.mapId = builder.mapId;
			// Entrance, position and remark are read here rather than taken from the builder, so
			// they reflect global state at the moment build() is called.
			this.entrance = AdStatHelper.getEntrance() + "";
			this.tabCategory = builder.tabCategory;
			this.relatedObject = builder.relatedObject;
			this.adId = builder.adId;
			this.position = TokenCoinManager.getInstance().getProduct().advPosId + "";
			this.remark = AwardManager.getInstance(context).getRequestCode() + "";
		}
		
		protected static int getFeatureId(String operationCode) {
			return 451;
		}
		
		static class Builder {
			
			private final Context context;
			private final String operationCode;
			/**
			 * Stays 1 for every entry because the builder offers no setter for result.
			 */
			private int result = 1;
			private String mapId;
			private String tabCategory;
			private String relatedObject;
			private String adId;
			
			public Builder(Context context, String operationCode) {
				// Keeps the application context so the entry does not hold an activity; a null
				// context throws NullPointerException here.
				this.context = context.getApplicationContext();
				this.operationCode = operationCode;
			}
			
			public Builder setMapId(String mapId) {
				this.mapId = mapId;
				return this;
			}
			
			public Builder setTabCategory(String tabCategory) {
				this.tabCategory = tabCategory;
				return this;
			}
			
			public Builder setRelatedObject(String relatedObject) {
				this.relatedObject = relatedObject;
				return this;
			}
			
			public StatisticsEntry build() {
				return new StatisticsEntry(this);
			}
		}
	}
	
}
