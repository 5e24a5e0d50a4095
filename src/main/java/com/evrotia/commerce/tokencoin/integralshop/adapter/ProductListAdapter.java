/*
 * Shows one category's products as a list whose rows hold three or two products each, depending on
 * the category's style, and runs the coin purchase when a product's coin area is tapped. Each row
 * keeps its array of ViewHolders as its view tag, and each shown product is set as the tag of its
 * icon and coin views, so ItemClickListener can find the product behind a tap. A purchase goes
 * through buyProduct: it checks the stored VIP flag, gives AwardManager the first chance to take
 * the item, checks the coin balance, and only then shows a confirm dialog and calls
 * TokenCoinApi.purchaseCommodity. After a successful purchase, a product that cannot be bought
 * again leaves the list, a local broadcast announces it, and the list redraws. getCategory hands
 * back the category holding the current list.
 */
package com.evrotia.commerce.tokencoin.integralshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageLoader;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralshop.IntegralConstants;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds.ColorIds;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds.LayoutIds;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds.StringIds;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds.ViewIds;
import com.evrotia.commerce.tokencoin.integralshop.dialog.CoinDialog;
import com.evrotia.commerce.tokencoin.integralshop.dialog.DialogFactory;
import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;
import com.evrotia.commerce.tokencoin.integralshop.bean.IntegralProduct;
import com.evrotia.commerce.tokencoin.integralshop.prefs.IntegralShopPrefs;
import com.evrotia.commerce.tokencoin.integralshop.statistics.IntegralShopTracker;
import com.evrotia.commerce.tokencoin.integralshop.view.IntegralDetailActivity;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager.PurchaseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductListAdapter extends BaseAdapter {

	/**
	 * The list the rows are built from; removeProduct shrinks it, and getCount and getView read
	 * its size each time.
	 */
	private List<IntegralProduct> products; // 对应的商品列表
	private IntegralDetailActivity activity; // 商店的Activity
	private final CommodityCatagory category; // 目录信息
	private final int styleType; // 目录的显示样式。
	/**
	 * Set from the "hasBuyVip" preference before each purchase and set to true after a VIP product
	 * is bought.
	 */
	private boolean vipPurchased;
	/**
	 * Created in the constructor, so it runs posted work on the looper of the thread that built
	 * the adapter.
	 */
	private Handler handler;
	private ItemClickListener clickListener;
	private Context context;
	/**
	 * Collects each product taken out by removeProduct, in the order they were removed.
	 */
	private List<IntegralProduct> removedProducts;
	private SharedPreferences prefs;

	public ProductListAdapter(IntegralDetailActivity activity, CommodityCatagory category) {
		this.activity = activity;
		context = this.activity.getApplicationContext();
		this.category = category;
		this.products = category.getCommodityList();
		// The style is read once here and never changes, so one adapter always uses one row
		// layout.
		handler = new Handler();
		styleType = this.category.getStyleType();
		clickListener = new ItemClickListener();
		removedProducts = new ArrayList<IntegralProduct>();
		prefs = IntegralShopPrefs.getInstance(context).getPrefs(context);

		// Only logs each package name; the list itself is left unchanged.
		for (int i = 0; i < products.size(); i++) {
			LogUtils.d("myl", "[ProductDetailListAdapter::products]" + "products:" + products.get(i).getPakageName());
		}
	}

	@Override
	public int getViewTypeCount() {
		// One type is enough because styleType fixes a single row layout for the adapter's whole
		// life.
		return 1;
	}

	@Override
	public int getCount() {
		// Starts at 1, so fewer products than one full row (even zero) still give one row, and
		// getView then hides it or fills only part of it.
		int size = 1;
		if (styleType == IntegralConstants.ListStyleType.style1.getValue()) {
			if (products.size() >= 3) {
				// Rounds up to whole rows of three, e.g. 7 products: 7 % 3 = 1, so 7 / 3 + 1 = 3
				// rows.
				size = products.size() % 3 == 0 ? products.size() / 3 : products.size() / 3 + 1;
			}
		} else if (styleType == IntegralConstants.ListStyleType.style2.getValue()) {
			if (products.size() >= 2) {
				// Same rounding for rows of two, e.g. 5 products give 5 / 2 + 1 = 3 rows.
				size = products.size() % 2 == 0 ? products.size() / 2 : products.size() / 2 + 1;
			}
		} else {
			size = products.size() / 2;
		}

		return size;
	}

	@Override
	public Object getItem(int arg0) {
		// A row stands for several products, so nothing is returned here; clicks find their
		// product through view tags.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int positon, View convertView, ViewGroup arg2) {
		// Only the two known styles build a row; for any other style the recycled view passed in
		// is returned as it is.
		if (styleType == IntegralConstants.ListStyleType.style1.getValue()) {
			convertView = getThreeColumnView(positon, convertView, arg2);
		} else if (styleType == IntegralConstants.ListStyleType.style2.getValue()) {
			convertView = getTwoColumnView(positon, convertView, arg2);
		}
		return convertView;
	}

	private View getThreeColumnView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = View.inflate(context, LayoutIds.tonkencoin_integralshop_privilege_detail_list, null);
			// One holder for each of the three product slots, kept together as the row's tag so
			// later binds can skip the lookups.
			ViewHolder itemViews[] = { new ViewHolder(), new ViewHolder(), new ViewHolder() };

			convertView.setTag(itemViews);

			itemViews[0].itemView = convertView.findViewById(ViewIds.integralexchange_privilege_item_svip).findViewById(
					ViewIds.integralexchange_privilege_item);
			itemViews[1].itemView = convertView.findViewById(ViewIds.integralexchange_privilege_item_vip).findViewById(
					ViewIds.integralexchange_privilege_item);
			itemViews[2].itemView = convertView.findViewById(ViewIds.integralexchange_privilege_item_prime)
					.findViewById(ViewIds.integralexchange_privilege_item);

			for (int i = 0; i < itemViews.length; i++) {
				itemViews[i].icon = (ImageView) itemViews[i].itemView.findViewById(ViewIds.integralshop_product_item);
				itemViews[i].priceView = (TextView) itemViews[i].itemView.findViewById(ViewIds.integralshop_price);
				itemViews[i].coinsView = itemViews[i].itemView.findViewById(ViewIds.integralshop_product_coins);
				// One shared listener serves every slot; it tells icon taps from coin taps by the
				// view id.
				itemViews[i].icon.setOnClickListener(clickListener);
				itemViews[i].coinsView.setOnClickListener(clickListener);
			}
		}

		ViewHolder[] itemViews = (ViewHolder[]) convertView.getTag();

		// With no products the single row from getCount is hidden completely.
		if (products == null || products.size() == 0) {
			convertView.setVisibility(View.GONE);
		}

		if (products != null) {
			int column = 3;

			// With fewer than three products the one row holds all of them.
			if (products.size() < 3) {
				column = products.size();
			}

			else {
				// Only the last, partly filled row gets fewer slots, e.g. 7 products at position
				// 2: 7 % 3 = 1 and 2 >= 7 / 3, so column = 1 and only index 6 is shown.
				if (products.size() % 3 != 0 && position >= (products.size() / 3)) {
					column = products.size() % 3;
				}
			}

			for (int i = 0; i < column; i++) {
				// Maps the row's slot to a list index, e.g. position 1, slot 2 gives 1 * 3 + 2 =
				// 5.
				int index = position * 3 + i;
				itemViews[i].itemView.setVisibility(View.VISIBLE);
				itemViews[i].priceView.setText("" + products.get(index).getPrice());
				// The product is stored on both tappable views so ItemClickListener can read it
				// back with getTag.
				itemViews[i].coinsView.setTag(products.get(index));
				itemViews[i].icon.setTag(products.get(index));
				loadIcon(itemViews[i].icon, products.get(index).getIcon());
			}

			// Unused slots become INVISIBLE rather than GONE, so the filled slots keep the same
			// places as in full rows.
			for (int i = column; i < itemViews.length; i++) {
				itemViews[i].itemView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private View getTwoColumnView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = View.inflate(context, LayoutIds.tonkencoin_integralshop_hot_detail_list, null);
			ViewHolder itemViews[] = { new ViewHolder(), new ViewHolder() };

			convertView.setTag(itemViews);

			itemViews[0].itemView = convertView.findViewById(ViewIds.integralshop_hot_item1);
			itemViews[1].itemView = convertView.findViewById(ViewIds.integralshop_hot_item2);

			for (int i = 0; i < itemViews.length; i++) {
				itemViews[i].icon = (ImageView) itemViews[i].itemView.findViewById(ViewIds.integralshop_product_item);
				itemViews[i].priceView = (TextView) itemViews[i].itemView.findViewById(ViewIds.integralshop_price);
				itemViews[i].coinsView = itemViews[i].itemView.findViewById(ViewIds.integralshop_product_coins);
				// Only the two-column layout has a description field; in the three-column holders
				// it stays null.
				itemViews[i].description = (TextView) itemViews[i].itemView.findViewById(ViewIds.integrshop_product_dec);
				itemViews[i].icon.setOnClickListener(clickListener);
				itemViews[i].coinsView.setOnClickListener(clickListener);
			}

		}

		ViewHolder[] itemViews = (ViewHolder[]) convertView.getTag();

		if (products == null || products.size() == 0) {
			convertView.setVisibility(View.GONE);
		}

		if (products != null) {
			int column = 2;

			if (products.size() < 2) {
				column = products.size();
			} else {
				// Works like the three-column case, e.g. 5 products at position 2: 5 % 2 = 1 and 2
				// >= 2, so only index 4 is shown.
				if (products.size() % 2 != 0 && position >= (products.size() / 2)) {
					column = products.size() % 2;
				}
			}

			for (int i = 0; i < column; i++) {
				int index = position * 2 + i;
				itemViews[i].itemView.setVisibility(View.VISIBLE);
				itemViews[i].priceView.setText("" + products.get(index).getPrice());
				itemViews[i].description.setText(products.get(index).getCommodityDes());
				itemViews[i].coinsView.setTag(products.get(index));
				itemViews[i].icon.setTag(products.get(index));
				loadIcon(itemViews[i].icon, products.get(index).getIcon());
			}

			for (int i = column; i < itemViews.length; i++) {
				itemViews[i].itemView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		View itemView;
		View coinsView;
		TextView priceView;
		TextView description;
	}

	/**
	 * Loads the icon at the size the ImageView has on screen and shows it only if the view still
	 * belongs to that address when loading ends.
	 */
	private void loadIcon(final ImageView imageView, final String iconUrl) {
		// 用tag记录图片地址，防止复用的View显示错位的图片
		imageView.setTag(-123456, iconUrl);
		// The first post lets layout run, so the view's width and height can be read.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// If the view still has no size, it waits 500 ms more before reading width and
				// height again for the scale settings.
				int delay = (imageView.getWidth() <= 0 || imageView.getHeight() <= 0) ? 500 : 0;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int width = imageView.getWidth();
						int height = imageView.getHeight();
						AsyncImageManager.getInstance(context).loadImage("", iconUrl,
								new AsyncImageLoader.ImageScaleConfig(width, height, false), null,
								new AsyncImageLoader.SimpleImageLoadResultCallBack() {
									@Override
									public void imageLoadSuccess(String url, Bitmap bitmap, String imageType) {
										// Reads the address stored under the same key at the top
										// of this method; a recycled view bound to another product
										// in the meantime has a different address and keeps its
										// image.
										Object tag = imageView.getTag(-123456);
										if (tag instanceof String && tag.equals(url)) {
											imageView.setImageBitmap(bitmap);
											imageView.invalidate();
										}
									}
								});
					}
				}, delay);
			}
		});
	}

	/**
	 * Runs the full buy flow for one product; each check that stops the purchase returns early,
	 * and the actual purchase happens only after the user confirms.
	 */
	private void buyProduct(final IntegralProduct product) {

		if (product == null) {
			LogUtils.w("myl", "点击购买获取tag为空！！");
			return;
		}

		// A negative price is clamped to 0 before it is checked, shown or charged.
		int price = product.getPrice() < 0 ? 0 : product.getPrice();
		// A final copy so the dialog and purchase callbacks can use the price.
		final int finalPrice = price;

		// The VIP flag is reread from preferences on every purchase, so a VIP bought in an earlier
		// session still blocks another VIP purchase unless isAwardPageLoading() is true.
		vipPurchased = prefs.getBoolean("hasBuyVip", false);

		// Stops a second VIP purchase, shown as a toast, unless the award page is loading.
		if (product.isVip() && vipPurchased && !AwardManager.getInstance(context).isAwardPageLoading()) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, StringIds.integralshop_is_vip, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		final CommodityInfo commodityInfo = new CommodityInfo(product.getPakageName(), finalPrice, null);
		commodityInfo.mapId = product.getMapId();
		commodityInfo.type = product.getType();

		// When tryAward returns true, no coins are spent; dispatchAwardFailed is sent on the main
		// thread and the purchase stops.
		if (AwardManager.getInstance(context).tryAward(product.getType(), commodityInfo, AwardListener.From.SHOP)) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					AwardManager.getInstance(context).dispatchAwardFailed(product.getType(), commodityInfo,
							AwardListener.From.SHOP);
					LogUtils.d("myl", "[ProductDetailListAdapter::buyProduct]" + "skiPurchase");

				}
			});
			return;
		}

		// 金币不够不允许购买
		if (!TokenCoinApi.getInstance(context).hasEnoughCoins(price)) {
			// Marks that the buy view was shown without enough coins; the confirmed purchase path
			// below sends "1" instead.
			IntegralShopTracker.uploadBuyView(context, "2");

			String message = context.getString(StringIds.integralshop_lack_coins_msg);
			String earnButtonText = context.getString(StringIds.integralshop_lack_bt_msg);
			CoinDialog dialog = (CoinDialog) DialogFactory.getInstance(activity).createDialog();

			dialog.setMessage(message).setConfirmButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the user out of the shop to earn coins, see closeShop.
					closeShop();
					IntegralShopTracker.uploadEarnClick(context);
				}
			}, earnButtonText).setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntegralShopTracker.uploadNoThreshold(context, "2");
				}
			});
			return;
		}

		IntegralShopTracker.uploadBuyView(context, "1");

		CoinDialog dialog = (CoinDialog) DialogFactory.getInstance(activity).createDialog();
		String template = context.getString(StringIds.integralshop_confirm_to_buy_msg);
		// Puts the price into the localized template; spanPrice then colors the digits it can find
		// in the result.
		String message = String.format(Locale.getDefault(), template, finalPrice);
		SpannableStringBuilder style = new SpannableStringBuilder(message);

		spanPrice(style, message, finalPrice,
				new ForegroundColorSpan(context.getResources().getColor(ColorIds.integralshop_dialog_coins_color)));

		dialog.setMessage(style).setConfirmButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new CommodityInfo is built when the user confirms, so the purchase uses the
				// values the product has at that moment.
				final CommodityInfo commodityInfo = new CommodityInfo(product.getPakageName(), finalPrice, null);
				commodityInfo.mapId = product.getMapId();
				commodityInfo.type = product.getType();

				TokenCoinApi.getInstance(context).purchaseCommodity(commodityInfo,
						new PurchaseListener() {
							@Override
							public void onPurchaseSuccess(final CommodityInfo info) {
								// The purchase callbacks are moved to the main thread because they
								// touch views, the list and toasts.
								CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
									@Override
									public void run() {
										// Updates the coin count shown by the activity before the
										// list changes.
										refreshActivity();
										if (!product.isCanBuyRepeat()) {
											// removeProduct also sends the remove broadcast and
											// redraws the list.
											removeProduct(product);
										}

										if (product.isVip()) {
											vipPurchased = true;
											// Stores the VIP flag so the check in buyProduct stops
											// further VIP purchases, including in later sessions.
											prefs.edit().putBoolean("hasBuyVip", true)
													.apply();
										}

										Toast.makeText(context, StringIds.integralshop_buy_success, Toast.LENGTH_SHORT)
												.show();
										IntegralShopTracker.uploadBuyConfirm(context, product.getType() + "",
												finalPrice + "", product.getPakageName());

										// Hands the purchased item to the award listeners, with
										// the CommodityInfo given back by the purchase.
										AwardManager.getInstance(context).dispatchAward(product.getType(), info,
												AwardListener.From.SHOP);
									}
								});
							}

							@Override
							public void onPurchaseFailed(CommodityInfo info, int code) {
								CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
									@Override
									public void run() {
										showToast(StringIds.integralshop_buy_failed);
									}
								});
							}
						});
			}
		}, null).setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntegralShopTracker.uploadNoThreshold(context, "1");
			}
		});
	}

	/**
	 * Reads the IntegralProduct tag set in getView; a tap on the coin area starts buyProduct, and
	 * a tap on the icon sends dispatchAwardFailed and a tracking event without buying.
	 */
	public class ItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			if (arg0.getId() == ViewIds.integralshop_product_coins) {
				IntegralProduct product = (IntegralProduct) arg0.getTag();
				IntegralShopTracker.uploadPayClick(context, product.getServiceid() + "", "2", product.getPakageName());
				buyProduct(product);
			} else if (arg0.getId() == ViewIds.integralshop_product_item) {
				IntegralProduct product = (IntegralProduct) arg0.getTag();
				CommodityInfo commodityInfo = new CommodityInfo(product.getPakageName(), product.getPrice(), null);
				commodityInfo.mapId = product.getMapId();
				commodityInfo.type = product.getType();
				AwardManager.getInstance(context).dispatchAwardFailed(product.getType(), commodityInfo,
						AwardListener.From.SHOP);
				LogUtils.d("myl", "点击查看详情！");
				IntegralShopTracker.uploadProductBanner(context, product.getServiceid() + "", "2",
						product.getPakageName());
			}
		}
	}

	/**
	 * Removes the product from the list once, records it, broadcasts its removal and redraws; if
	 * it is not in the list nothing happens.
	 */
	public void removeProduct(IntegralProduct pProduct) {

		List<IntegralProduct> products = this.products;

		for (int i = 0; i < products.size(); i++) {
			if (products != null && products.size() > 0) {
				if (products.contains(pProduct)) {
					this.products.remove(pProduct);
					removedProducts.add(pProduct);
					sendRemoveBroadcast(pProduct);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	public CommodityCatagory getCategory() {
		// Writes the current list, after any removals, back into the category before returning it.
		category.setCommodityList(products);
		return category;
	}

	private void sendRemoveBroadcast(IntegralProduct pProduct) {
		Intent intent = new Intent("com.tokencoins.integralshop.remove_item");
		Bundle bundle = new Bundle();
		// The removed product goes into the broadcast as a Serializable extra under "removeItem".
		bundle.putSerializable("removeItem", pProduct);
		intent.putExtras(bundle);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private void refreshActivity() {
		activity.updateCoinNumber();
	}

	private void closeShop() {
		// Opens the slot-machine award view with the cost of TokenCoinManager's current product
		// before the shop closes.
		TokenCoinApi.getInstance(context).showAwardView(context, AwardViewType.SLOT_MACHINE, false, false,
				TokenCoinManager.getInstance().getProduct().commodityCost,
				AwardManager.getInstance(context).getRequestCode());
		activity.finish();
		// The close broadcast is sent after finish() has been called on the activity.
		sendShopCloseBroadcast();
	}

	private void sendShopCloseBroadcast() {
		Intent intent = new Intent("com.tokencoins.integralshop.shop_close");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public void showToast(final int id) {
		// Posted to the handler, so the toast is shown on the thread that built the adapter.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, context.getResources().getString(id), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Colors the first place the price appears in the formatted message, as plain or as locale
	 * digits. If the message leaves the price out, nothing is colored.
	 */
	static void spanPrice(SpannableStringBuilder text, String message, int price, Object span) {
		// Tries plain digits first, e.g. price 1200 in "Spend 1200 coins" starts at 6, so
		// characters 6 to 10 are colored.
		String priceText = String.valueOf(price);
		int priceStart = message.indexOf(priceText);
		if (priceStart < 0) {
			// If plain digits are not found, it tries the digits the default locale prints, as the
			// message from String.format may use them.
			priceText = String.format(Locale.getDefault(), "%d", price);
			priceStart = message.indexOf(priceText);
		}
		if (priceStart >= 0) {
			// The span covers exactly the price digits and also grows over text inserted right
			// after them.
			text.setSpan(span, priceStart, priceStart + priceText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}
}
