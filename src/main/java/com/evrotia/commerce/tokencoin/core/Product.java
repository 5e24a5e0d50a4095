/*
 * Holds product configuration read through ConfigReader, plus an advertising position id kept in
 * the encrypted settings. load reads each config key in turn; a failure on any key except the
 * Gmail flag is logged and rethrown, while a failing Gmail flag falls back to true. createDefault
 * skips both config and settings, leaving every field at its initializer.
 */
package com.evrotia.commerce.tokencoin.core;

import android.content.Context;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.util.ConfigReader;

/**
 * 产品配置存储类
 * 
 * 
 */
public class Product {

	public int productId;

	public String adProductKey;

	public String adAccessKey;

	public String id;

	public int channelCode;

	public String defaultAdKey = "YOUR_DEFAULT_AD_KEY";

	public String defaultAccessKey = "YOUR_DEFAULT_ACCESS_KEY";

	public boolean requireUsersTag = false;

	public int defaultPosId = 6;

	public int advPosId;

	public boolean showPurchaseToast = true;

	public boolean isGoSms = false;

	public boolean isGoKeyboard = false;

	public boolean useGmailAsAccount = true;

	public boolean showShopEntrance = false;

	public int commodityCost;

	private Product(Context context) {
		if (context != null) {
			// With a null context advPosId stays 0; a missing setting also yields 0.
			advPosId = PrefsHolder.getInstance(context).getSettings().getInt("adv_pos_id", 0);
		}
	}

	public void setAdvPosId(Context context, int advPosId) {
		// Writes only when the value changes, so repeated calls cause no settings write.
		if (this.advPosId != advPosId) {
			this.advPosId = advPosId;
			EncryptedPrefs settings = PrefsHolder.getInstance(context).getSettings();
			settings.putInt("adv_pos_id", advPosId);
			settings.commit();
		}
	}

	public void setCommodityCost(Context context, int commodityCost) {
		// Unlike advPosId, the cost is kept only in memory and the context is unused.
		this.commodityCost = commodityCost;
	}

	public static Product load(Context context) {
		Product product = new Product(context);
		try {
			ConfigReader reader = ConfigReader.getInstance(context);
			product.adProductKey = reader.getString("cfg_tokencoin_adprodkey");
			product.adAccessKey = reader.getString("cfg_tokencoin_adaccesskey");
			product.id = reader.getString("cfg_tokencoin_integral_clientid");
			product.productId = reader.getInteger("cfg_tokencoin_105_productid");
			product.requireUsersTag = reader.getBoolean("cfg_tokencoin_IsRequireUsersTag");
			product.showPurchaseToast = reader.getBoolean("cfg_tokencoin_IsShowPurchaseToast");
			product.isGoSms = reader.getBoolean("cfg_tokencoin_is_gosms");
			product.isGoKeyboard = reader.getBoolean("cfg_tokencoin_is_gokeyboard");
			product.showShopEntrance = reader.getBoolean("cfg_tokencoin_show_shop_entrance");
			// Inner try so this one optional key cannot abort the whole load.
			try {
				product.useGmailAsAccount = reader.getBoolean("cfg_tokencoin_use_gmail_as_account");
			} catch (Exception e) {
				e.printStackTrace();
				product.useGmailAsAccount = true;
			}
		} catch (Throwable e) {
			LogUtils.e("tokencoin", "初始化产品信息失败, 请检查xml是否配置正确!");
			// Rethrowing lets callers such as TokenCoinManager.init see the failure instead of
			// getting a half-filled product.
			throw e;
		}
		return product;
	}

	public static Product createDefault() {
		return new Product(null);
	}
}
