/*
 * Starts an in-app purchase through the game SDK and credits coins when it succeeds. The caller's
 * product position picks the product name sent to the SDK. On payment success, the paid product id
 * picks the coin amount, which is added to PetStateStore and tracked before the caller's callback
 * runs.
 */
package com.sytadex.go.dynamicscreen.egg.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.common.model.OrderInfo;
import com.tortetix.gamesdk.pay.callback.PurchaseListener;
import com.tortetix.gamesdk.pay.core.PayResult;
import com.orhanobut.logger.d;

/**
 * google支付管理类
 *
 */


public class PaymentHelper {

	/**
	 * context must be an Activity, since it is cast for the SDK. The openid comes from preferences
	 * and is empty when none was saved.
	 */
	public static void startPurchase(final Context context, final int productPosition, final String payload, int requestCode, final PurchaseCallback callback) {
		String productName = getProductName(productPosition, context);
		d.a("支付数量类型" + productName);
		String openid = UtilsPreferences.getInstance().getString("openid","");
		Log.d("Pululu", "支付前的openid: " + openid);
		GameSdk.startPurchase((Activity) context, openid,payload,requestCode, productName, new PurchaseListener() {
			@Override
			public void onPreorderSuccess(OrderInfo orderInfo) {
				Log.d("Pululu", "订单信息: " + orderInfo);
			}

			@Override
			public void onPaySuccess(OrderInfo orderInfo) {
				Toast.makeText(context, "Consumption successful", Toast.LENGTH_SHORT).show();
				// The caller's onSuccess runs only after the reward has been granted.
				grantReward(orderInfo);
				callback.onSuccess();
			}

			@Override
			public void onPayFailure(OrderInfo orderInfo, PayResult payResult) {
				Toast.makeText(context, "Consumption failed", Toast.LENGTH_SHORT).show();
				Log.d("Pululu", "onPayFailure: " + payResult.getCode());
				// The reason passed on to the caller is the numeric result code as a string.
				callback.onFailure(String.valueOf(payResult.getCode()));
			}
		});
	}

	private static void grantReward(OrderInfo orderInfo) {
		// Unknown product ids keep the default of 10000. The four known ids grant 10000, 20000,
		// 30000 or 50000; for example, the id ending in 299 grants 30000.
		int coin = 10000;
		String productId = orderInfo.getProductId();
		 if (productId.equals("com_sytadex_go_dynamicscreen_egg_reback_099"))
	            coin = 10000;
		 if (productId.equals("com_sytadex_go_dynamicscreen_egg_reback_199"))
	            coin = 20000;
		 if (productId.equals("com_sytadex_go_dynamicscreen_egg_reback_299"))
	            coin = 30000;
		 if (productId.equals("com_sytadex_go_dynamicscreen_egg_reback_399"))
	            coin = 50000;
		 PetStateStore.getInstance(GameHelper.getContext()).addInterval(coin);
		 EventTracker.getInstance().trackCoinGain("buy", coin, "google");
	}


	private static String getProductName(int productPosition, Context context) {
		String name = "Pululu Pet reback Game 099";
		// Positions 0 to 3 pick the matching name; any other position falls back to the position 0
		// name.
		switch (productPosition) {
		
		case 0:
			name = "Pululu Pet reback Game 099";
			break;
		case 1:
			name = "Pululu Pet reback Game 199";
			break;
		case 2:
			name = "Pululu Pet reback Game 299";
			break;
		case 3:
			name = "Pululu Pet reback Game 399";
			break;
		default:
			break;
		}
		return  name;
	}

	public interface PurchaseCallback {
		void onSuccess();
		void onFailure(String errorMessage);
	}
}
