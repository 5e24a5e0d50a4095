/*
 * Sells coin packs as consumable GetJar products, pricing each one by country and tier.
 * setCoinTier picks the tier and the price-table column, and must come before initialize.
 * initialize reads the tables with that column, sets style and finalPrice, builds the product id
 * with the tier suffix and starts asynchronous authentication through UserAuthListener. The SDK
 * context created in the constructor routes purchase results through a RewardsReceiver to handler.
 * purchase later uses the style chosen in initialize either to fetch recommended prices or to show
 * the page directly.
 */
package com.sytadex.go.getjar.consumable;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.getjar.GetJarConfig;
import com.getjar.sdk.ConsumableProduct;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.Localization;
import com.getjar.sdk.Pricing;
import com.getjar.sdk.Product;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.utilities.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GetJarConsumableOperator {
	private Context context;
	private GetJarContext getJarContext;
	private String productId = "";
	GetJarPage page;
	private ConsumableProduct consumableProduct;
	/**
	 * 0 means finalPrice came from the country table and purchase shows the page directly; 1 means
	 * it came from the default table or the 125 fallback, and purchase fetches recommended prices
	 * first.
	 */
	private int style = 1;
	int finalPrice = 0;
	private ArrayList<Pricing> prices = new ArrayList<Pricing>();
	Pricing pricing = null;

	Handler handler = null;
	int closeValue = 0;

	private static GetJarConsumableOperator instance;
	/** 当前应该选择哪一档的value的下标，0代表第一档，1代表第二档 */
	private int priceIndex;

	private HashMap<String, Integer> defaultPrices = null;
	// **countryPrices是第二次定的价格表，用于查询**
	private HashMap<String, Integer> countryPrices = null;

	private int coinTier; //0代表10000金币，1代表25000，2代表40000，3代表55000

	/**
	 * Lazily creates one shared instance; the context from the first call is the one kept.
	 */
	public static GetJarConsumableOperator getInstance(Context context) {
		if (instance == null)
			instance = new GetJarConsumableOperator(context);
		return instance;
	}

	private GetJarConsumableOperator() {

	}

	private GetJarConsumableOperator(Context context) {

		this.context = context;

		// If interrupted, the stack trace is printed and getJarContext and page remain null.
		try {
			GetJarConfig.load(this.context);

			getJarContext = GetJarManager.createContext(GetJarConfig.appId,
					GetJarConfig.appKey, this.context,
					new GetJarConsumableOperator$RewardsReceiver(this, null));
			page = new GetJarPage(getJarContext);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** 设置当前代表哪一种金币选项 */
	public void setCoinTier(int coinTier) {
		this.coinTier = coinTier;
		//不同的金币有不同的优惠价格表
		switch (coinTier) {
		case 0:
		case 1:
			priceIndex = 0;
			break;
		case 2:
		case 3:
			priceIndex = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化用户认证，认证结果回调到UserAuthListener
	 */
	public void initialize(Handler mHandler) {
		this.handler = mHandler;
		String simCountry = getSimCountry(this.context);
		// 读取第二次定的价格表
		ConsumablePriceTable priceTable = new ConsumablePriceTable(this.context, priceIndex);
		countryPrices = priceTable.getCountryPrices();
		if (countryPrices != null && countryPrices.get(simCountry) != null) {
			finalPrice = countryPrices.get(simCountry);
			style = 0;
		} else {
			finalPrice = getPrice(simCountry);
			style = 1;
		}

		// Each call appends to prices, so repeated initialize calls send every earlier Pricing
		// along too.
		pricing = new Pricing(finalPrice);

		prices.add(pricing);
		Log.i("getjar_consume", "country = " + simCountry + ",mFinalPrice = "
				+ finalPrice);
		// The product id is cached on its first computation, so its tier suffix reflects coinTier
		// at that moment, and later setCoinTier calls do not change it.
		getProductId();
		UserAuthListener userAuthListener = new UserAuthListener(this);

		ensureUserAuth(
				this.context.getString(R.string.default_user_auth_title),
				userAuthListener);
	}

	private void ensureUserAuth(String theTitle, EnsureUserAuthListener listener) {
		// Ensure the inputs are good
		if (StringUtility.isNullOrEmpty(theTitle)) {
			throw new IllegalArgumentException("theTitle cannot be null");
		}

		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		new UserAuth(this.getJarContext).ensureUserAsync(theTitle, listener);
	}

	protected void purchase(final Product product) throws Exception {
		if (product == null) {
			throw new IllegalArgumentException("product cannot be null");
		}
		if (style == 1) {
			Log.i("getjar_consume", "style==GET_JAR finalprice+"
					+ finalPrice + "product.getAmount():" + product.getAmount());
			Localization localization = new Localization(getJarContext);
			localization.getRecommendedPricesAsync(prices,
					new RecommendedPricesListener(this));
		} else {
			Log.i("getjar_consume", "style==3g finalprice+"
					+ finalPrice + "product.getAmount():" + product.getAmount());
			page.setProduct(product);
			page.showPage();
		}

	}

	/**
	 * create a consumableProduct with the specified params
	 * 
	 * @param amount
	 *            价格
	 */
	protected ConsumableProduct createConsumableProduct(int amount) {

		String title;
		String info;
		// Tiers 1 to 3 get their own strings; tier 0 and any out-of-range value use the 10000-coin
		// strings.
		switch (coinTier) {
		case 1:
			title = context.getString(R.string.coins_25000_title);
			info = context.getString(R.string.coins_25000_info);
			break;
		case 2:
			title = context.getString(R.string.coins_40000_title);
			info = context.getString(R.string.coins_40000_info);
			break;
		case 3:
			title = context.getString(R.string.coins_55000_title);
			info = context.getString(R.string.coins_55000_info);
			break;
		default:
			title = context.getString(R.string.coins_10000_title);
			info = context.getString(R.string.coins_10000_info);
		}

		consumableProduct = new ConsumableProduct(productId, title, info,
				amount, R.drawable.icon);
		return consumableProduct;
	}

	// 取出用户的sim卡信息
	private String getSimCountry(final Context context) {
		String countryCode = null;
		try {
			TelephonyManager phone = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (phone != null) {
				countryCode = phone.getSimCountryIso();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

		// A blank or unreadable SIM country falls back to the default locale's country in lower
		// case.
		if (countryCode == null || countryCode.equals("")) {
			Locale locale = Locale.getDefault();
			countryCode = locale.getCountry().toLowerCase();
		}
		return (countryCode == null ? "error" : countryCode);
	}

	/**
	 * 取出默认的智能付费点价格表的价格
	 */
	private int getPrice(String simCountry) {
		// Lookup is the exact country, then "others", then 125; the table is rebuilt on each call
		// using the current priceIndex.
		ConsumablePriceTable priceTable = new ConsumablePriceTable(context, priceIndex);
		defaultPrices = priceTable.getDefaultPrices();
		Integer price = null;
		if (defaultPrices != null) {
			price = defaultPrices.get(simCountry);
			if (price == null) {
				price = defaultPrices.get("others");
			}
			Log.v("getjar_consume", "simCountry = " + simCountry + ",price = "
					+ price);
			if (price != null) {
				price = Integer.valueOf(price);
			} else {
				price = 125; // 如果从表里读不到，就把价格定为125
			}
		} else {
			price = 125; // 如果从表里读不到，就把价格定为125
		}
		return price;
	}

	/**
	 * getjar应用ID统一加后缀resId
	 *
	 */
	private String getProductId() {
		if (productId.equals("")) {
			String temp = "";
			String pkgName = context.getPackageName();
			int index = pkgName.indexOf("dynamicscreen.");
			final int len = 14;
			// An index of 0 or -1 leaves the base empty, so the id is just the suffix, such as
			// "_coin_099".
			if (index > 0) {
				temp = pkgName.substring(index + len - 1);
			}

			int length = temp.length();
			int maxLen = 36;

			if (length > maxLen) {
				temp = temp.substring(length - maxLen, length);
			}
			productId = temp.replace(".", "_");

			// The suffix is added after the 36-character cut, so the id can be up to 45 characters
			// long. For the egg package at tier 2 the result is "_egg_coin_299"; tiers outside 1
			// to 3 get "099".
			StringBuilder resIdSuffix = new StringBuilder("_coin_");
			switch (coinTier) {
			case 1:
				resIdSuffix.append("199");
				break;
			case 2:
				resIdSuffix.append("299");
				break;
			case 3:
				resIdSuffix.append("399");
				break;
			default:
				resIdSuffix.append("099");
				break;
			}
			productId = productId + resIdSuffix.toString();
		}

		return productId;
	}
}
