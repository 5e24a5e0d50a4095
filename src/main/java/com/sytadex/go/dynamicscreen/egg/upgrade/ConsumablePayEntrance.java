/*
 * Activity that sells one of four coin packs, chosen by the consume_price_style_key extra, in one
 * of two ways: by spending token-coin balance through TokenCoinApi, or by handing off to
 * ConsumePaidDialog for a GameSdk purchase. onCreate first refreshes the stored openid, then
 * initializes TokenCoinApi with that id if it is not yet initialized, and wires the three
 * clickable views to onClick. The token-coin path shows a confirm dialog; a successful purchase
 * credits coins to PetStateStore and records the gain with EventTracker. When the balance is too
 * small, it opens the IntegralWallLauncher screen instead.
 */
package com.sytadex.go.dynamicscreen.egg.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.core.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.network.DeviceInfo;
import com.sytadex.go.dynamicscreen.egg.tool.UtilsPreferences;
import com.tortetix.gamesdk.GameSdk;
import com.tortetix.gamesdk.base.log.GameSdkLogger;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.TokenCoinInitParams;
import com.evrotia.commerce.tokencoin.databean.CommodityIconInfo;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;
import com.evrotia.commerce.tokencoin.integralwall.main.IntegralWallLauncher;
import com.orhanobut.logger.d;

public class ConsumablePayEntrance extends Activity implements OnClickListener
{

	private LinearLayout iapItem;

	private LinearLayout getjarItem;

	private Button cancelButton;
	private int priceStyle;
	/**
	 * Static reference to the live instance. It is set in onCreate and cleared in onDestroy.
	 */
	private static Activity currentActivity;
	
	
	/**
	 * 积分墙实例
	 */
	private TokenCoinApi tokenCoin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_consumable_dlg);
		// This runs before the openid read just below, but its update happens on a separate
		// thread, so that read may still see the previous value. The thread's switchAccountId call
		// then moves the API to the new id.
		refreshOpenId();
		d.a("Activity onCreate");
		currentActivity = this;
		
		tokenCoin = TokenCoinApi.getInstance(getApplicationContext());
		String openId = UtilsPreferences.getInstance().getString("openid", "");
		// Initialization happens only when the API reports it is not initialized. It passes
		// StatusFlags.cachedName as the ad id and the stored openid as the account, which is an
		// empty string if nothing was saved.
		if(!tokenCoin.isInitialized()){
			//初始化积分墙
			tokenCoin.init(
					new TokenCoinInitParams.Builder()
						.setGoogleAdId(StatusFlags.cachedName)
						.setAccountId(openId)
						.build());
		}
		// The balance listener is registered only when the balance currently reads 0.
		if(tokenCoin.getCoinBalance() == 0){
			//注册积分墙监听器
			tokenCoin.registerBalanceListener(new TokenCoinApi.BalanceListener() {
				
				@Override
				public void onError(int errorType) {
				}
				
				@Override
				public void onBalanceLoaded(int type) {
				}
			});
		}
		d.a("id:"+tokenCoin.getAccountId());
		d.a("用户的积分:"+tokenCoin.getCoinBalance());
		
		
		Intent intent = getIntent();
		// A missing extra gives style 0, which is the smallest pack.
		priceStyle = intent.getIntExtra("consume_price_style_key", 0);
		getjarItem = (LinearLayout) findViewById(R.id.click_item_getjar);
		getjarItem.setOnClickListener(this);
		
		iapItem = (LinearLayout) findViewById(R.id.click_item_iap);
		iapItem.setOnClickListener(this);
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
	}

	
	/**
	 * Dispatches on the clicked view's id. The cancel button closes the activity without buying
	 * anything.
	 */
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.click_item_getjar:
				payWithGetjar();
				break;
			case R.id.click_item_iap:
				payWithIap();
				break;
			case R.id.btn_cancel:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Maps priceStyle to token-coin cost, product id and coins granted: 0 gives 100 and 10000, 1
	 * gives 200 and 25000, 2 gives 300 and 40000, 3 gives 400 and 55000. Any other style makes the
	 * click do nothing and leaves the activity open.
	 */
	private void payWithGetjar()
	{
		if (priceStyle == 0)
		{
			showBuyDialog(100, "com_sytadex_go_dynamicscreen_egg_099", 10000);
		}
		else if (priceStyle == 1)
		{
			showBuyDialog(200, "com_sytadex_go_dynamicscreen_egg_199", 25000);
		}
		else if (priceStyle == 2)
		{
			showBuyDialog(300, "com_sytadex_go_dynamicscreen_egg_299", 40000);
		} else if (priceStyle == 3)
		{
			showBuyDialog(400, "com_sytadex_go_dynamicscreen_egg_399", 55000);
		}
	}
	/**
	 * coinCost is the token-coin price, checked against the balance and charged on purchase.
	 * coinGain is the number of in-game coins credited on success.
	 */
	private void showBuyDialog(final int coinCost, final String productId, final int coinGain) {
		
		//如果积分不足跳转积分墙赚取积分页面
			if (!tokenCoin.hasEnoughCoins(coinCost)) {
				Toast.makeText(ConsumablePayEntrance.this,
						getResources().getString(R.string.integraWall_not_enough), Toast.LENGTH_SHORT)
						.show();
				IntegralWallLauncher.getInstance().open(ConsumablePayEntrance.this, 868, null, null);
				finish();
			} else {
				

				View pay_dialog_layout =  LayoutInflater.from(this).inflate(R.layout.dialog_integral_wall_buy, null);
				final Button cancel = (Button) pay_dialog_layout.findViewById(R.id.cancel);
				final Button ok = (Button) pay_dialog_layout.findViewById(R.id.ok);
				ok.setTypeface(GameHelper.comicFont);
				cancel.setTypeface(GameHelper.comicFont);
				
				TextView message = (TextView) pay_dialog_layout.findViewById(R.id.description);
				message.setTypeface(GameHelper.comicFont);
				// The tip string is formatted with the cost first and the gain second, e.g. 100
				// and 10000 for style 0.
				message.setText(String.format(getResources().getString(R.string.integraWall_pay_tip), coinCost,coinGain));
				View close = pay_dialog_layout.findViewById(R.id.close);
				final Dialog dialog = new Dialog(this,R.style.dialog);
				dialog.setContentView(pay_dialog_layout);
				
				
				// The purchase uses the same productId and coinCost that were checked above. The
				// empty CommodityIconInfo string means no icon is loaded.
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						//构造一个商品类，并传入必要的信息。 商品的id,价钱和图片地址(不加载图片可传入空字符串)
						CommodityInfo mCommodity = new CommodityInfo(productId, coinCost, new CommodityIconInfo(""));
						//购买商品接口，这里传入一个购买回调接口
						tokenCoin.purchaseCommodity(mCommodity, new IntegralWallManager.PurchaseListener() {								
							//购买成功调用
							@Override
							public void onPurchaseSuccess(CommodityInfo commodity) {
								// The toast, the coin credit and the dismiss are posted to the UI
								// thread, so they run there whatever thread calls the listener.
								// The finish() below runs right after posting, without waiting for
								// the Runnable.
								ConsumablePayEntrance.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(ConsumablePayEntrance.this,
												ConsumablePayEntrance.this.getResources().getString(R.string.integraWall_pay_sucess), Toast.LENGTH_SHORT)
												.show();
										// Coins are credited through PetStateStore.addInterval,
										// and the gain is tagged for EventTracker with source
										// "integralwall".
										PetStateStore.getInstance(GameHelper.getContext()).addInterval(coinGain);
										EventTracker.getInstance().trackCoinGain("buy", coinGain, "integralwall");
										dialog.dismiss();
									}
								});
								finish();
							}
							//购买失败调用
							@Override
							public void onPurchaseFailed(CommodityInfo commodity,
									int erroCode) {
								ConsumablePayEntrance.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(ConsumablePayEntrance.this,
												ConsumablePayEntrance.this.getResources().getString(R.string.integraWall_pay_failed), Toast.LENGTH_SHORT)
												.show();
										dialog.dismiss();
									}
								});
								d.a("错误参数:"+erroCode);
								finish();
							}
						});
					}
				});
				// The cancel button and the close view behave the same way: cancel the dialog,
				// show the canceled toast, then finish.
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						Toast.makeText(ConsumablePayEntrance.this,
								getResources().getString(R.string.integraWall_pay_canceled), Toast.LENGTH_SHORT)
								.show();
						finish();
					}
				});
				close.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(ConsumablePayEntrance.this,
								getResources().getString(R.string.integraWall_pay_canceled), Toast.LENGTH_SHORT)
								.show();
						dialog.cancel();
						finish();
					}
				});
				dialog.show();
				
			}
	
		
	}
	
	/**
	 * Clears currentActivity only if it still points at this instance, so destroying an older
	 * instance after a newer one has started does not wipe the newer reference.
	 */
	@Override
	protected void onDestroy()
	{
		if (currentActivity == this)
		{
			currentActivity = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Passes priceStyle to ConsumePaidDialog with gotoinappbilling set to true, which makes that
	 * activity start the GameSdk purchase straight from its onCreate. This activity then finishes.
	 */
	private void payWithIap()
	{
		Intent intent = new Intent(ConsumablePayEntrance.this, ConsumePaidDialog.class);
		intent.putExtra("gotoinappbilling", true);
		intent.putExtra("consume_price_style_key", priceStyle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * 刷新openID
	 */
	private void refreshOpenId() {
		
		String key = UtilsPreferences.getInstance().getString("openid", "");
	
		String googleAdId = DeviceInfo.getDeviceId(getApplicationContext());
		
		// When the stored openid still equals the DeviceInfo device id, a new thread fetches the
		// GameSdk current user's open id. It saves that id under "openid" and passes it to
		// TokenCoinApi through switchAccountId.
		if(key.equals(googleAdId)){
			d.a("购买金币前更新id");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String openId = GameSdk.getCurrentUser().getOpenId();
					GameSdkLogger.log("facebooid");
					UtilsPreferences.getInstance().setString("openid", openId);
					TokenCoinApi.getInstance(getApplicationContext()).switchAccountId(openId);
					d.a("支付页面,切换积分墙id:");
				}
			}).start();
		}
		
	
	}
}
