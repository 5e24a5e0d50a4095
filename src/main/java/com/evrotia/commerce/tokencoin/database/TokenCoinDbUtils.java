/*
 * Prunes stale rows from the app recommendation state table.
 */
package com.evrotia.commerce.tokencoin.database;

import com.jb.ga0.commerce.util.io.DataBaseHelper;

/**
 * 应用推荐状态表的整理
 */
public class TokenCoinDbUtils {

	/**
	 * 删除已失效且未激活的应用推荐状态（与内存中的整理规则一致，见 AppAdState.isValid）。
	 */
	public static void init(DataBaseHelper db) {
		long oldest = System.currentTimeMillis() - AppAdState.VALID_DURATION;
		// Status 2 rows are kept at any age; any other row is deleted once it is 24 hours old or
		// more.
		db.delete(DatabaseOpener.TABLE_APP_AD_STATE, "status<>? AND update_time<=?",
				new String[] { "2", String.valueOf(oldest) });
	}
}
