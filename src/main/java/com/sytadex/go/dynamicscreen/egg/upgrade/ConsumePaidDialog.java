/*
 * Activity that runs a GameSdk purchase for one of four coin packs and credits the coins once
 * payment succeeds. onCreate maps the consume_price_style_key extra to a product id and, when the
 * gotoinappbilling extra is true, calls startGomoPayment, which starts the purchase with the
 * stored openid and requestCode. onActivityResult passes matching results to
 * GameSdk.handlePayResult, and the PurchaseListener given to startPurchase handles the outcome. On
 * success, provisionOrder credits the coins, records an analytics transaction and finishes; on
 * failure, a toast is shown and the activity finishes. The coin, price and label lookups all key
 * on the same four product ids.
 */
package com.sytadex.go.dynamicscreen.egg.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sytadex.go.billing.BillingHelper;
import com.sytadex.go.billing.BillingResult;
import com.sytadex.go.billing.Inventory;
import com.sytadex.go.billing.Purchase;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.core.EventStatsReporter;
import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.DeviceInfoHelper;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.pay.callback.PurchaseListener;
import com.tortetix.gamesdk.pay.core.PayResult;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Item;
import com.google.analytics.tracking.android.Transaction;

import java.util.Random;

public class ConsumePaidDialog extends Activity {

	/**
	 * Request code passed to startPurchase. onActivityResult forwards only results that carry this
	 * same value.
	 */
	private int requestCode = 1;

	 private String productId;
	
	
	 BillingHelper.BillingListener billingListener = new BillingHelper.BillingListener() {
		};
	
	 /**
	  * Logs the result of an inventory query and returns early on failure. On success it builds a
	  * 36-character RandomCodeGenerator string.
	  */
	 BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
		 @Override
		 public void onInventoryFinished(BillingResult result, Inventory inventory) {
		 	Log.d("ConsumePaidDialog", "Query inventory finished.");
		 	
		 	if (result.isFailure()) {
		 		Log.i("TEST", "Failed to query inventory: " + result);
		 		return;
		 	} else {
		 		Log.d("ConsumePaidDialog", "Query inventory was successful.");
		 		new RandomCodeGenerator(36).nextString();
		 	}
		 
		
		 }
	 };
	
	 /**
	  * Logs each purchase result, and on failure also logs the error and returns.
	  */
	 BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
		 @Override
		 public void onPurchaseFinished(BillingResult result, Purchase purchase) {
		 	Log.d("ConsumePaidDialog", "Purchase finished: " + result + ", purchase: " + purchase);
		 
		 	if (result.isFailure()) {
		 		Log.d("ConsumePaidDialog", "Error purchasing: " + result);
		 		return;
		 	} else {
		 		Log.d("ConsumePaidDialog", "Purchase successful.Starting consumption");
		 	}
		 }
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setFinishOnTouchOutside exists only from API 11, hence the guard. Passing false stops a
		// touch outside the window from closing the activity during payment.
		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}
		Intent cartItent = getIntent();
		cartItent.getBooleanExtra("gotogetjar", false);
		boolean goGomoStore = cartItent.getBooleanExtra("gotoinappbilling", false);
		priceStyle = cartItent.getIntExtra("consume_price_style_key", 0);

	
		// Styles 1 to 3 pick their own pack; 0 and any other value fall to the 0.99 pack id.
		switch (priceStyle) {
		case 1:
			productId = "com_sytadex_go_dynamicscreen_egg_199";
			break;
		case 2:
			productId = "com_sytadex_go_dynamicscreen_egg_299";
			break;
		case 3:
			productId = "com_sytadex_go_dynamicscreen_egg_399";
			break;
		default:
			productId = "com_sytadex_go_dynamicscreen_egg_099";
			break;
		}
		

		// Without gotoinappbilling set to true, no purchase starts and the activity stays open.
		if (goGomoStore) {
			startGomoPayment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ConsumePaidDialog", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Exceptions from handlePayResult are caught and logged so that a bad result does not
		// crash the activity.
		if (requestCode == this.requestCode) {
			try {
				GameSdk.handlePayResult(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("ConsumePaidDialog", "onActivityResult: 回调异常");
			}
		}
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Unknown ids fall back to 10000, the same amount as the 0.99 pack. For example, the _299 id
	 * gives 40000.
	 */
	private int getCoinsByProduct(String productId){
		int coins = 10000;
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_099")){
		}
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_199")){
			coins = 25000;
		}
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_299")){
			coins = 40000;
		}
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_399")){
			coins = 55000;
		}
		return coins;
	}
	
	/**
	 * Converts the pack's dollar price into millionths for the analytics builders. For example,
	 * 2.99 becomes about 2,990,000, and the long cast drops any fraction.
	 */
	private long getPriceMicros(String productId){
		double price = 0.99;
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_099")){
		}
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_199")){
			price = 1.99;
		}
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_299")){
			price = 2.99;
		}
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_399")){
			price = 3.99;
		}
		return (long) (price * 1E06);
	}
	
	/**
	 * Known ids give the price followed by the currency, e.g. "1.99:US$"; unknown ids return an
	 * empty label.
	 */
	private String getPriceLabel(String productId){
		String priceLabel = "";
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_099")){
			priceLabel = "0.99:US$";
		}
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_199")){
			priceLabel = "1.99:US$";
		}
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_299")){
			priceLabel = "2.99:US$";
		}
		if (productId.equals("com_sytadex_go_dynamicscreen_egg_399")){
			priceLabel = "3.99:US$";
		}
		return priceLabel;
	}
	
	/**
	 * The title follows priceStyle from the launch intent, not any product id.
	 */
	private String getCoinsTitle(){
		String coinsTitle = getString(
				R.string.coins_10000_title);
		switch (priceStyle) {
		case 1:
			coinsTitle = getString(
					R.string.coins_25000_title);
			break;
		case 2:
			coinsTitle = getString(
					R.string.coins_40000_title);
			break;
		case 3:
			coinsTitle = getString(
					R.string.coins_55000_title);
			break;
		default:
			coinsTitle = getString(
					R.string.coins_10000_title);
			break;
		}
		return coinsTitle;
	}
	
	private void startGomoPayment() {
		String showName = getCoinsTitle();
		String openId = UtilsPreferences.getInstance().getString("openid", "");
		 Log.d("Pululu","支付前的openid: "+openId);
		com.tortetix.gamesdk.pay.callback.PurchaseListener lis = new com.tortetix.gamesdk.pay.callback.PurchaseListener() {

			@Override
			public void onPreorderSuccess(OrderInfo orderInfo) {
				Log.d("Pululu", "订单信息: " + orderInfo);
			}

			@Override
			public void onPayFailure(OrderInfo orderInfo, PayResult payResult) {
				Toast.makeText(ConsumePaidDialog.this, "Consumption failed", Toast.LENGTH_SHORT).show();
				Log.d("Pululu", "onPayFailure: " + orderInfo);
				ConsumePaidDialog.this.finish();
			}

			@Override
			public void onPaySuccess(OrderInfo orderInfo) {
				// Provisions first, then reports event j005 with the order id and price label.
				// This callback does not finish the activity itself; provisionOrder does.
				Toast.makeText(ConsumePaidDialog.this, "Consumption successful", Toast.LENGTH_SHORT).show();
				provisionOrder(orderInfo);
				// report purchase event
				String priceLabel = getPriceLabel(orderInfo.getProductId());
				EventStatsReporter.reportEvent(ConsumePaidDialog.this, orderInfo.getProductId(), "j005",
						"1", orderInfo.getOrderId(), priceLabel);
			}
		};

		// openId is the empty default if nothing has been saved under "openid".
		GameSdk.startPurchase(this, openId, productId, requestCode, showName, lis);
	}
	
	private void provisionOrder(OrderInfo orderInfo){
		Log.d("Pululu", "Consumption successful. Provisioning.");
		
		Log.d("Pululu","OrderInfo:"+orderInfo.toString());
		// provision the coins that user has bought
		String productId = orderInfo.getProductId();
		// The coins come from the product id on the order, not from priceStyle.
		int coins = getCoinsByProduct(productId);
		// report pet coin
		PetStateStore.getInstance(GameHelper.getContext()).addInterval(coins);
		EventTracker.getInstance().trackCoinGain("buy", coins, "google");
		
		
		
		//Ga统计
		Transaction transaction = new Transaction.Builder(
				DeviceInfoHelper.getDeviceKey(getApplicationContext()) + System.currentTimeMillis(), getPriceMicros(productId))
				.setAffiliation("In-App Store").setTotalTaxInMicros(0)
				.setShippingCostInMicros(0).build();
		transaction.addItem(new Item.Builder(productId, getCoinsTitle(),
				getPriceMicros(productId), 1)
				.setProductCategory(getString(R.string.product_catagory))
				.build());
		EasyTracker.getTracker().trackTransaction(transaction);
		finish();
		
	}
	
	
	
	private int priceStyle;
	/**
	 * After the static block runs, CHARS holds '0' to '9' followed by 'a' to 'z', 36 characters in
	 * all.
	 */
	private static final char[] CHARS;

	static {
		CHARS = new char[36];
		for (int i = 0; i < 10; i++)
			CHARS[i] = (char) ('0' + i);
		for (int i = 10; i < 36; i++)
			CHARS[i] = (char) ('a' + i - 10);
	}
	
	/**
	 * Inner class that reuses one buffer of fixed length. Each nextString call overwrites the
	 * buffer with random picks from CHARS and copies it into a new String. Lengths below 1 are
	 * rejected.
	 */
	public class RandomCodeGenerator {
	    private final Random random = new Random();
	    private final char[] chars;
 
	    public RandomCodeGenerator(int length) {
	        if (length < 1) {
	            throw new IllegalArgumentException("length < 1: " + length);
	        }

	        chars = new char[length];
	    }

	    public String nextString() {
	        for (int i = 0; i < chars.length; i++) {
	            chars[i] = CHARS[random.nextInt(CHARS.length)];
	        }

	        return new String(chars);
	    }
	}
	
	
}
