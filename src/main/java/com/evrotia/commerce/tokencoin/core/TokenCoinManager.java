/*
 * Singleton holding the current user id and the loaded Product. init must run before
 * isShowPurchaseToast, which reads the product field directly, whereas getProduct substitutes a
 * default product when none was loaded.
 */
package com.evrotia.commerce.tokencoin.core;

import android.content.Context;
import android.util.Log;

public class TokenCoinManager {
	private static TokenCoinManager instance;
	private String userId;
	private Product product;
	private boolean enabled = true;
	private String userTag = "";

	private TokenCoinManager() {
	}

	public static TokenCoinManager getInstance() {
		if (instance == null) {
			instance = new TokenCoinManager();
		}
		return instance;
	}

	public void init(Context context, String userId) {
		if (userId == null) {
			// A null id becomes a fixed marker, so getUserId returns non-null after init.
			userId = "UNABLE-TO-RETRIEVE";
		}

		this.product = Product.load(context);

		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Product getProduct() {
		if (this.product == null) {
			Log.e("tokencoin", "Product is null!!!!!!!!");
			this.product = Product.createDefault();
		}
		return this.product;
	}

	public boolean isShowPurchaseToast() {
		return product.showPurchaseToast;
	}

	public static boolean isProductAvailable() {
		Product product = getInstance().getProduct();
		// A default product gives false here, since useGmailAsAccount starts as true.
		return product != null && !product.useGmailAsAccount;
	}

	public String getUserTag() {
		return userTag;
	}
}
