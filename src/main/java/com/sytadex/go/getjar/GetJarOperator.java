/*
 * Resolves a per-country price for a user-scoped product and takes the GetJar SDK through user
 * authentication, license checks and purchase. The constructor loads GetJarConfig and builds the
 * SDK context with a RewardsReceiver that reports purchase and close events through handler, so
 * initialize must run before any result arrives. initialize sets that handler, picks finalPrice
 * from the SIM or locale country, caches the product id and starts asynchronous authentication.
 * UserAuthListener, LicenseCheckListener and RecommendedPricesListener each receive this operator
 * instance.
 */
package com.sytadex.go.getjar;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sytadex.go.dynamicscreen.egg.R;
import com.getjar.sdk.GetJarContext;
import com.getjar.sdk.GetJarManager;
import com.getjar.sdk.GetJarPage;
import com.getjar.sdk.LicensableProduct;
import com.getjar.sdk.License;
import com.getjar.sdk.Licensing;
import com.getjar.sdk.Localization;
import com.getjar.sdk.Pricing;
import com.getjar.sdk.Product;
import com.getjar.sdk.UserAuth;
import com.getjar.sdk.listener.EnsureUserAuthListener;
import com.getjar.sdk.utilities.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GetJarOperator {
	private String productId = "";
	private Context context;
	private GetJarContext getJarContext;
	private UserAuth userAuth;
	private ArrayList<Pricing> prices = new ArrayList<Pricing>();
	Pricing pricing = null;
	private LicensableProduct licensableProduct = null;
	GetJarPage page;
	/**
	 * 0 when finalPrice came from the country table, 1 when it came from the default table or the
	 * 125 fallback.
	 */
	int usingDefaultPrice = 1;
	int finalPrice = 0;
	// **defaultPrices是默认的价格表，用于参考**
	private HashMap<String, Integer> defaultPrices = null;
	// **countryPrices是第二次定的价格表，用于查询**
	private HashMap<String, Integer> countryPrices = null;
	Handler handler = null;
	int closeValue = 0;

	private static GetJarOperator instance = null;

	/**
	 * Creates the single instance on the first call; the context given then is kept, and contexts
	 * passed later are ignored.
	 */
	public static synchronized GetJarOperator getInstance(Context context) {
		if (instance == null) {
			instance = new GetJarOperator(context);
		}
		return instance;
	}

	public GetJarOperator(Context context) {
		this.context = context;

		// If loading or context creation is interrupted, the stack trace is printed and
		// getJarContext and page stay null.
		try {
			GetJarConfig.load(this.context);

			getJarContext = GetJarManager.createContext(GetJarConfig.appId,
					GetJarConfig.appKey, this.context, new GetJarOperator$RewardsReceiver(
							this, null));
			page = new GetJarPage(getJarContext);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化用户认证，认证结果回调到UserAuthListener
	 */
	public void initialize(Handler mHandler) {
		this.handler = mHandler;
		String simCountry = getSimCountry(this.context);
		// 读取第二次定的价格表
		if (countryPrices == null || countryPrices.size() == 0) {
			PriceTable priceTable = new PriceTable(this.context);
			countryPrices = priceTable.getCountryPrices();
		}
		if (countryPrices != null && countryPrices.get(simCountry) != null) {
			finalPrice = countryPrices.get(simCountry);
			usingDefaultPrice = 0;
		} else {
			finalPrice = getPrice(simCountry);
			usingDefaultPrice = 1;
		}

		// Each call appends another Pricing, so calling initialize twice leaves two entries in the
		// list sent for recommended prices.
		pricing = new Pricing(finalPrice);

		prices.add(pricing);
		getProductId();
		UserAuthListener userAuthListener = new UserAuthListener(this);
		ensureUserAuth(
				this.context.getString(R.string.default_user_auth_title),
				userAuthListener);
	}

	/**
	 * create a LicensableProduct with the specified params
	 * 
	 * @param amount
	 *            价格
	 */
	protected LicensableProduct createLicensableProduct(int amount) {
		// Uses the cached productId, which getProductId fills during initialize; before that it is
		// the empty string.
		licensableProduct = new LicensableProduct(productId,
				context.getString(R.string.theme_title),
				context.getString(R.string.theme_info), amount,
				R.drawable.icon, License.LicenseScope.USER);
		return licensableProduct;
	}

	/**
	 * 低于45时取45
	 * */
	final int clampPrice(int amount) {
		// For example, 30 and 45 both give 45, while 60 is returned unchanged.
		if (amount <= 45) {
			amount = 45;
		}
		return amount;
	}

	private void ensureUserAuth(String theTitle, EnsureUserAuthListener listener) {
		// Ensure the inputs are good
		if (StringUtility.isNullOrEmpty(theTitle)) {
			throw new IllegalArgumentException("theTitle cannot be null");
		}

		if (listener == null) {
			throw new IllegalArgumentException("listener cannot be null");
		}
		this.userAuth = new UserAuth(this.getJarContext);
		this.userAuth.ensureUserAsync(theTitle, listener);
	}

	/**
	 * check license for the user
	 * 
	 * @param amount
	 *            价格
	 */
	final void checkLicense(int amount) {
		// Asks asynchronously whether productId is licensed; the amount travels with the listener
		// for use in its callback.
		Licensing licensing = new Licensing(this.getJarContext);
		LicenseCheckListener listener = new LicenseCheckListener(this,
				amount);
		licensing.isUnmanagedProductLicensedAsync(productId, listener);
	}

	protected void purchase(final Product product, int style) throws Exception {
		if (product == null) {
			throw new IllegalArgumentException("product cannot be null");
		}
		// Style 1 first fetches recommended prices for the prices list and hands the product to
		// the listener; any other style opens the page for the product at once.
		if (style == 1) {
			Localization localization = new Localization(getJarContext);

			localization.getRecommendedPricesAsync(prices,
					new RecommendedPricesListener(this, product));
		} else {
			page.setProduct(product);
			page.showPage();
		}
	}

	/**
	 * 把应用的包名转换为格式受限制的productid。
	 */
	private String getProductId() {
		if (productId.equals("")) {
			String temp = "";
			String pkgName = context.getPackageName();
			int index = pkgName.indexOf("dynamicscreen.");
			final int len = 14;
			// An index of 0 (package starting with the marker) or -1 (marker absent) leaves temp
			// empty, so the id becomes the empty string.
			if (index > 0) {
				// Subtracting 1 keeps the dot. "com.sytadex.go.dynamicscreen.egg" has index 11, so
				// substring(24) is ".egg", which becomes "_egg".
				temp = pkgName.substring(index + len - 1);
			}

			int length = temp.length();
			int maxLen = 36;

			if (length > maxLen) {
				temp = temp.substring(length - maxLen, length);
			}

			productId = temp.replace(".", "_");
		}

		return productId;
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
			// 读不到sim卡时使用系统语言的国家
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
		// Lookup order is the exact country code, then the "others" entry, then 125; for example,
		// an unknown "xx" with no "others" entry gives 125. The default table is loaded once per
		// instance.
		if (defaultPrices == null || defaultPrices.size() == 0) {
			PriceTable priceTable = new PriceTable(context);
			defaultPrices = priceTable.getDefaultPrices();
		}
		Integer price = null;
		if (defaultPrices != null) {
			price = defaultPrices.get(simCountry);
			if (price == null) {
				price = defaultPrices.get("others");
			}
			Log.v("llx", "simCountry = " + simCountry + ",price = " + price);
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
}
