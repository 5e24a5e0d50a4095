/*
 * Backs a shop list in which each row is one commodity category drawn as a block of product cells.
 * The constructor keeps only categories that have products, and getView picks a four-cell hot
 * layout or a three-cell privilege layout by the category's style type. Clicking an icon reports
 * the product to AwardManager. Clicking a coin button runs buyProduct, which checks VIP status,
 * awards and coin balance before showing a confirm dialog and calling purchaseCommodity. Images
 * load after layout through posted Handler tasks. A successful purchase refreshes the coin count,
 * may store VIP status in prefs and removes non-repeatable products from the shown rows.
 */
package com.evrotia.commerce.tokencoin.integralshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageLoader.ImageScaleConfig;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageLoader.SimpleImageLoadResultCallBack;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.TokenCoinApi;
import com.evrotia.commerce.tokencoin.core.TokenCoinManager;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;
import com.evrotia.commerce.tokencoin.integralshop.IntegralConstants;
import com.evrotia.commerce.tokencoin.integralshop.IntegralConstants.ListStyleType;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds;
import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds.StringIds;
import com.evrotia.commerce.tokencoin.integralshop.dialog.CoinDialog;
import com.evrotia.commerce.tokencoin.integralshop.dialog.DialogFactory;
import com.evrotia.commerce.tokencoin.integralshop.bean.CommodityCatagory;
import com.evrotia.commerce.tokencoin.integralshop.bean.IntegralProduct;
import com.evrotia.commerce.tokencoin.integralshop.prefs.IntegralShopPrefs;
import com.evrotia.commerce.tokencoin.integralshop.statistics.IntegralShopTracker;
import com.evrotia.commerce.tokencoin.integralshop.view.IntegralDetailActivity;
import com.evrotia.commerce.tokencoin.integralshop.view.IntegralShopActivity;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener;
import com.evrotia.commerce.tokencoin.integralwall.AwardListener.From;
import com.evrotia.commerce.tokencoin.integralwall.AwardManager;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager.PurchaseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 商品列表显示adapter
 * 
 */
public class ProductListAdapter2 extends BaseAdapter {

	/**
	 * Built in the constructor, so it posts to the looper of the thread that creates the adapter.
	 * It defers image loading until views have a size and delivers toasts from showToast.
	 */
	private Handler handler;

	/**
	 * Full category map keyed by commodity type. MoreClickListener looks categories up here by the
	 * type stored on the more button, so lookups reach categories even if they were filtered out
	 * of catagories.
	 */
	private LinkedHashMap<Integer, CommodityCatagory> catagoryMap;

	/**
	 * Categories actually shown, one per row, in map order. Purchases shrink this list as products
	 * and emptied categories are removed.
	 */
	private ArrayList<CommodityCatagory> catagories;

	/**
	 * Application context taken from the activity, used for prefs, resources, image loading,
	 * tracking and toasts; ImageSizeLoader reads it directly.
	 */
	Context context;

	/**
	 * One shared instance is attached to every icon and coin button; onClick tells them apart by
	 * view id and finds the product in the view's tag.
	 */
	private ItemClickListener itemClickListener;

	private MoreClickListener moreClickListener;

	private IntegralShopActivity activity;

	/**
	 * Preferences holding the "hasBuyVip" flag that buyProduct reads and a successful VIP purchase
	 * writes.
	 */
	private final SharedPreferences prefs;

	/**
	 * Cached copy of "hasBuyVip", re-read at the start of each buyProduct and set true after a VIP
	 * purchase succeeds.
	 */
	private boolean vipPurchased;

	public ProductListAdapter2(IntegralShopActivity act,
			LinkedHashMap<Integer, CommodityCatagory> catagoryMap) {
		this.activity = act;
		this.context = act.getApplicationContext();
		this.catagoryMap = catagoryMap;
		handler = new Handler();
		itemClickListener = new ItemClickListener();
		moreClickListener = new MoreClickListener();
		prefs = IntegralShopPrefs.getInstance(context).getPrefs(context);
		catagories = new ArrayList<CommodityCatagory>();
		// 过滤掉商品列表为空的类别
		Iterator<Integer> iterator = this.catagoryMap.keySet().iterator();
		while (iterator.hasNext()) {
			CommodityCatagory commodityCatagory = this.catagoryMap.get(iterator.next());
			if (commodityCatagory.getCommodityList().size() != 0) {
				catagories.add(commodityCatagory);
			}
		}
	}

	public ArrayList<CommodityCatagory> getCatagories() {
		return catagories;
	}

	/**
	 * Scans the shown categories and removes theProduct (matched with equals) from a list that
	 * contains it. If the list empties, its category row is dropped; the view is refreshed after
	 * each removal.
	 */
	public void removeProduct(IntegralProduct theProduct) {
		List<CommodityCatagory> tmpCatagories = catagories;
		for (int i = 0; i < tmpCatagories.size(); ++i) {
			CommodityCatagory catagory = catagories.get(i);
			List<IntegralProduct> productList = catagory.getCommodityList();
			if (productList == null || productList.size() <= 0) {
				continue;
			}
			if (productList.contains(theProduct)) {
				productList.remove(theProduct);
				LogUtils.i("myl", " productListAdapter移除对象： " + theProduct.getPakageName());
				if (productList.size() == 0) {
					catagories.remove(i);
				}
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Like removeProduct but matches by package name and does not call notifyDataSetChanged, so
	 * the caller must refresh the list. After dropping an emptied category, i is decremented so
	 * the category that shifts into slot i is still checked.
	 */
	public void removeProductsByPackage(IntegralProduct product) {
		List<CommodityCatagory> tmpCatagories = catagories;
		for (int i = 0; i < tmpCatagories.size(); ++i) {
			CommodityCatagory catagory = catagories.get(i);
			List<IntegralProduct> productList = catagory.getCommodityList();
			if (productList == null || productList.size() <= 0) {
				continue;
			}
			Loop:
				for (int j = 0; j < productList.size(); j++) {
					if (productList.get(j).getPakageName().equals(product.getPakageName())) {
						productList.remove(j);
						LogUtils.i("myl", " productListAdapter移除对象： " + product.getPakageName());
						if (productList.size() == 0) {
							catagories.remove(i);
							i--;
						}
						// Only the first product with the package name is removed from each
						// category; later duplicates in the same list stay.
						break Loop;
					}
				}
		}
	}

	/**
	 * Asks the activity to redisplay the coin balance after a purchase.
	 */
	private void refreshShop() {
		activity.updateCoinNumber();
	}

	
	
	@Override
	public int getViewTypeCount() {
		// Every row position is its own view type (see getItemViewType), so the count equals the
		// row count with a floor of 1, which ListView requires; 0 categories report 1.
		return (catagories.size() >= 1 ? catagories.size() : 1);
	}

	@Override
	public int getItemViewType(int position) {
		// Using the position as the type means ListView only offers a recycled view back to the
		// row it came from.
		return position;
	}

	@Override
	public int getCount() {
		return catagories.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A style type that matches neither style1 nor style2 returns convertView exactly as
		// passed in.
		CommodityCatagory catagory = catagories.get(position);
		int styleType = catagory.getStyleType();
		if (styleType == ListStyleType.style1.getValue()) {
			convertView = bindPrivilegeList(convertView, catagory);
		} else if (styleType == ListStyleType.style2.getValue()) {
			convertView = bindHotList(convertView, catagory);
		}
		return convertView;
	}

	/**
	 * Reuses convertView only when its tag is a holder array marked as a hot view; otherwise it
	 * inflates a fresh four-cell view.
	 */
	private View bindHotList(View view, CommodityCatagory catagory) {
		if (view == null) {
			view = createHotView(catagory);
		}
		if (!isHotView(view)) {
			view = createHotView(catagory);
		}
		ItemViewHolder[] itemViewHolders = (ItemViewHolder[]) view.getTag();
		List<IntegralProduct> list = catagory.getCommodityList();
		if (list == null || list.size() == 0) {
			view.setVisibility(View.GONE);
		}
		if (list != null) {
			// Fills at most min(list size, 4) cells. The coin button and the icon both carry the
			// product as their plain tag for ItemClickListener. loadImage2 stores the URL under a
			// separate keyed tag, so both values live on the icon.
			for (int i = 0; i < list.size() && i < itemViewHolders.length; i++) {
				itemViewHolders[i].itemView.setVisibility(View.VISIBLE);
				itemViewHolders[i].priceView.setText(list.get(i).getPrice() + "");
				itemViewHolders[i].coinsView.setTag(list.get(i));
				itemViewHolders[i].productIcon.setTag(list.get(i));
				itemViewHolders[i].descView.setText(list.get(i).getCommodityDes());
				loadImage2(itemViewHolders[i].productIcon, list.get(i).getIcon());
				// styleType is set here rather than in createHotView, so isHotView recognises a
				// reused view only once at least its first cell has been bound.
				itemViewHolders[i].styleType = catagory.getStyleType();
			}
		}


		// Unused cells are GONE when their count is even and INVISIBLE when it is odd; e.g. 2
		// products leave 2 unused cells GONE, and 3 products leave 1 unused cell INVISIBLE.
		for (int i = list.size(); i < itemViewHolders.length; i++) {
			if ((itemViewHolders.length - list.size()) % 2 == 0) {
				itemViewHolders[i].itemView.setVisibility(View.GONE);
			} else {
				itemViewHolders[i].itemView.setVisibility(View.INVISIBLE);
			}
			// With one product, the first pass makes cells 1–3 INVISIBLE (3 unused, odd). This
			// override then leaves index 1 INVISIBLE and makes indexes 2 and 3 GONE.
			if (list.size() == 1) {
				itemViewHolders[1].itemView.setVisibility(View.INVISIBLE);
				itemViewHolders[2].itemView.setVisibility(View.GONE);
				itemViewHolders[3].itemView.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Inflates the hot layout and stores four holders as the view's tag. The title and the more
	 * button are set only here, not in bindHotList. The more button is shown and wired only when
	 * getMore() is 1, carrying the commodity type for MoreClickListener.
	 */
	private View createHotView(CommodityCatagory catagory) {
		View view = View.inflate(context, IntegralShopResourceIds.LayoutIds.tonkencoin_integralshop_hot_list, null);
		ItemViewHolder[] itemViewHolders = new ItemViewHolder[4];
		itemViewHolders[0] = new ItemViewHolder();
		itemViewHolders[1] = new ItemViewHolder();
		itemViewHolders[2] = new ItemViewHolder();
		itemViewHolders[3] = new ItemViewHolder();
		view.setTag(itemViewHolders);
		itemViewHolders[0].itemView = view.findViewById(IntegralShopResourceIds.ViewIds.integralshop_hot_item1);
		itemViewHolders[1].itemView = view.findViewById(IntegralShopResourceIds.ViewIds.integralshop_hot_item2);
		itemViewHolders[2].itemView = view.findViewById(IntegralShopResourceIds.ViewIds.integralexchange_hot_item3);
		itemViewHolders[3].itemView = view.findViewById(IntegralShopResourceIds.ViewIds.integralexchange_hot_item4);

		ImageView moreButton = (ImageView) view.findViewById(IntegralShopResourceIds.ViewIds.more_btn);
		if (catagory.getMore() == 1) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setTag(catagory.getCommodityType());
			moreButton.setOnClickListener(moreClickListener);
		}
		TextView titleView = (TextView) view.findViewById(IntegralShopResourceIds.ViewIds.item_title);
		titleView.setText(catagory.getDescript());

		for (int i = 0; i < itemViewHolders.length; i++) {
			itemViewHolders[i].productIcon = (ImageView) itemViewHolders[i].itemView
					.findViewById(IntegralShopResourceIds.ViewIds.integralshop_product_item);
			itemViewHolders[i].priceView = (TextView) itemViewHolders[i].itemView
					.findViewById(IntegralShopResourceIds.ViewIds.integralshop_price);
			itemViewHolders[i].coinsView = itemViewHolders[i].itemView
					.findViewById(IntegralShopResourceIds.ViewIds.integralshop_product_coins);
			itemViewHolders[i].descView = (TextView) itemViewHolders[i].itemView
					.findViewById(IntegralShopResourceIds.ViewIds.integrshop_product_dec);

			//给商品设置事件
			itemViewHolders[i].productIcon.setOnClickListener(itemClickListener);
			itemViewHolders[i].coinsView.setOnClickListener(itemClickListener);
		}
		return view;
	}

	private boolean isHotView(View view) {
		ItemViewHolder[] itemViewHolders = (ItemViewHolder[]) view.getTag();
		// Holder 0 decides the match, using the styleType that bindHotList writes.
		if (itemViewHolders != null && itemViewHolders[0].styleType == IntegralConstants.ListStyleType.style2.getValue()) {
			return true;
		}
		return false;
	}

	/**
	 * Binds up to three cells; unused ones are INVISIBLE so they keep their layout space. Unlike
	 * the hot layout, styleType is set at inflation, so isPrivilegeView recognises the view at
	 * once.
	 */
	private View bindPrivilegeList(View view, CommodityCatagory catagory) {
		if (view == null) {
			view = createPrivilegeView(catagory);
		}
		if (!isPrivilegeView(view)) {
			view = createPrivilegeView(catagory);
		}
		ItemViewHolder[] itemViewHolders = (ItemViewHolder[]) view.getTag();
		List<IntegralProduct> list = catagory.getCommodityList();
		if (list == null || list.size() == 0) {
			view.setVisibility(View.GONE);
		}
		if (list != null) {
			for (int i = 0; i < list.size() && i < itemViewHolders.length; i++) {
				itemViewHolders[i].itemView.setVisibility(View.VISIBLE);
				itemViewHolders[i].priceView.setText(list.get(i).getPrice() + "");
				//给Icon和金币按键设置标签
				itemViewHolders[i].coinsView.setTag(list.get(i));
				itemViewHolders[i].productIcon.setTag(list.get(i));
				loadImage2(itemViewHolders[i].productIcon, list.get(i).getIcon());
			}
		}

		for (int i = list.size(); i < itemViewHolders.length; i++) {
			itemViewHolders[i].itemView.setVisibility(View.INVISIBLE);
		}
		return view;
	}

	/**
	 * Each of the three outer containers holds a child with the same inner item id. Each cell is
	 * therefore found through its outer container first, since a lookup from the root would return
	 * only one of them.
	 */
	private View createPrivilegeView(CommodityCatagory catagory) {
		View view = LayoutInflater.from(context).inflate(
				IntegralShopResourceIds.LayoutIds.tonkencoin_integralshop_privilege_list, null);
		ItemViewHolder[] itemViewHolders = new ItemViewHolder[3];
		itemViewHolders[0] = new ItemViewHolder();
		itemViewHolders[1] = new ItemViewHolder();
		itemViewHolders[2] = new ItemViewHolder();
		view.setTag(itemViewHolders);
		itemViewHolders[0].itemView = view.findViewById(IntegralShopResourceIds.ViewIds.integralexchange_privilege_item_svip).findViewById(IntegralShopResourceIds.ViewIds.integralexchange_privilege_item);
		itemViewHolders[1].itemView = view.findViewById(IntegralShopResourceIds.ViewIds.integralexchange_privilege_item_vip).findViewById(IntegralShopResourceIds.ViewIds.integralexchange_privilege_item);
		itemViewHolders[2].itemView = view.findViewById(IntegralShopResourceIds.ViewIds.integralexchange_privilege_item_prime).findViewById(IntegralShopResourceIds.ViewIds.integralexchange_privilege_item);

		// The more button and title get the same handling as in createHotView and are likewise set
		// only at inflation.
		ImageView moreButton = (ImageView) view.findViewById(IntegralShopResourceIds.ViewIds.more_btn);
		if (catagory.getMore() == 1) {
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setTag(catagory.getCommodityType());
			moreButton.setOnClickListener(moreClickListener);
		}
		TextView titleView = (TextView) view.findViewById(IntegralShopResourceIds.ViewIds.item_title);
		titleView.setText(catagory.getDescript());

		for (int i = 0; i < itemViewHolders.length; i++) {
			itemViewHolders[i].productIcon = (ImageView) itemViewHolders[i].itemView
					.findViewById(IntegralShopResourceIds.ViewIds.integralshop_product_item);
			itemViewHolders[i].priceView = (TextView) itemViewHolders[i].itemView
					.findViewById(IntegralShopResourceIds.ViewIds.integralshop_price);
			itemViewHolders[i].coinsView = itemViewHolders[i].itemView
					.findViewById(IntegralShopResourceIds.ViewIds.integralshop_product_coins);
			itemViewHolders[i].productIcon.setOnClickListener(itemClickListener);
			itemViewHolders[i].coinsView.setOnClickListener(itemClickListener);
			itemViewHolders[i].styleType = catagory.getStyleType();
		}
		return view;
	}

	private boolean isPrivilegeView(View view) {
		ItemViewHolder[] itemViewHolders = (ItemViewHolder[]) view.getTag();
		return itemViewHolders != null && itemViewHolders[0].styleType == IntegralConstants.ListStyleType.style1.getValue();
	}

	/**
	 * 加载图片
	 * 
	 * @param view
	 * @param url
	 */
	private void loadImage2(ImageView view, String url) {
		// The keyed tag records which URL this view currently wants. If the view is rebound before
		// the load finishes, the key is overwritten and the late bitmap is ignored.
		view.setTag(-123456, url);
		final ImageView imageView = view;
		final String finalUrl = url;
		// 防止imageView未加载
		handler.post(new Runnable() {
			@Override
			public void run() {
				int duration = 0;
				if (imageView.getWidth() <= 0 || imageView.getHeight() <= 0) {
					duration = 500;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int width = imageView.getWidth();
						int height = imageView.getHeight();
						// Width and height are read at load time, not at bind time, so the scale
						// config uses the laid-out size.
						AsyncImageManager.getInstance(context).loadImage("", finalUrl,
								new ImageScaleConfig(width, height, false), null, new SimpleImageLoadResultCallBack() {
									@Override
									public void imageLoadSuccess(String tag, Bitmap bitmap, String url) {
										Object tagObj = imageView.getTag(-123456);
										// The bitmap is set only when the String under the keyed
										// tag equals the tag reported by the callback.
										if (tagObj instanceof String && tagObj.equals(tag)) {
											imageView.setImageBitmap(bitmap);
											imageView.invalidate();
										}
									}
								});

					}
				}, duration);
			}
		});
	}

	public class ItemClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The coin button tracks a pay click and then enters buyProduct. The icon builds a
			// CommodityInfo with mapId and type and hands it to AwardManager.dispatchAwardFailed
			// with From.SHOP; no screen is opened here.
			if (v.getId() == IntegralShopResourceIds.ViewIds.integralshop_product_coins) {

				IntegralProduct shopProduct = (IntegralProduct) v.getTag();

				IntegralShopTracker.uploadPayClick(context, "" + shopProduct.getServiceid(),
						"1", shopProduct.getPakageName());
				buyProduct(shopProduct);
			} else if (v.getId() == IntegralShopResourceIds.ViewIds.integralshop_product_item) {
				IntegralProduct shopProduct = (IntegralProduct) v.getTag();
				CommodityInfo info = new CommodityInfo(shopProduct.getPakageName(), shopProduct.getPrice(), null);
				info.mapId = shopProduct.getMapId();
				info.type = shopProduct.getType();
				AwardManager.getInstance(context).dispatchAwardFailed(shopProduct.getType(), info, From.SHOP);
				LogUtils.d("myl", "点击查看详情！");
				IntegralShopTracker.uploadProductBanner(context, "" + shopProduct.getServiceid(),
						"1", shopProduct.getPakageName());
			}
		}

	}

	public class MoreClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the commodity type that the create method set on the more button. The
			// whole category from catagoryMap is passed serialized under "more" to
			// IntegralDetailActivity. Tracking reads the service id of the category's first
			// product, so the category must hold at least one product.
			int type = (Integer) v.getTag();
			CommodityCatagory catagory = catagoryMap.get(type);
			Intent intent = new Intent(activity, IntegralDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("more", catagory);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			IntegralShopTracker.uploadStoreMore(context, "" + catagory.getCommodityList().get(0).getServiceid());
		}

	}

	private void buyProduct(final IntegralProduct shopProduct) {
		// The product arrives as the clicked view's tag; without one there is nothing to buy.
		if (shopProduct == null) {
			LogUtils.w("myl", "点击购买获取tag为空！！");
			return;
		}
		int finalPrice;
		// A negative price is treated as free. For example, -5 becomes 0.
		if (shopProduct.getPrice() < 0) {
			finalPrice = 0;
		} else {
			finalPrice = shopProduct.getPrice();
		}
		final int price = finalPrice;

		// Re-read from prefs on every tap rather than trusting the field.
		vipPurchased = prefs.getBoolean("hasBuyVip", false);
		// An already-owned VIP product is refused with a toast, unless AwardManager reports an
		// award page loading, in which case the flow continues.
		if (shopProduct.isVip() && vipPurchased && !AwardManager.getInstance(context).isAwardPageLoading()) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, StringIds.integralshop_is_vip, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		
		final CommodityInfo commodityInfo = new CommodityInfo(shopProduct.getPakageName(), price, null);
		commodityInfo.mapId = shopProduct.getMapId();
		commodityInfo.type = shopProduct.getType();
		// When tryAward returns true, no coins are spent and the product goes to
		// dispatchAwardFailed on the main thread. Otherwise the coin path below runs.
		if (AwardManager.getInstance(context).tryAward(shopProduct.getType(), commodityInfo, From.SHOP)) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					AwardManager.getInstance(context).dispatchAwardFailed(shopProduct.getType(), commodityInfo, AwardListener.From.SHOP);
					LogUtils.d("myl", "[ProductListAdapter::buyProduct]skiPurchase");
				}
			});
		} else {
			// 先检测玩家是否已经获得购买资格，是则进入购买；否则跳转slotmachine
			if (!TokenCoinApi.getInstance(context).hasEnoughCoins(price)) {
				// "2" marks that the lack-of-coins dialog was shown; its confirm button tracks an
				// earn click and leaves for the slot machine.
				IntegralShopTracker.uploadBuyView(context, "2");
				String title = context.getString(StringIds.integralshop_lack_coins_msg);
				String buttonText = context.getString(StringIds.integralshop_lack_bt_msg);
				
				((CoinDialog) DialogFactory.getInstance(activity).createDialog())
						.setMessage(title)
						.setConfirmButton(new OnClickListener() {
							@Override
							public void onClick(View v) {
								IntegralShopTracker.uploadEarnClick(context);
								openSlotMachine();
							}
						}, buttonText)
						.setCancelListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								IntegralShopTracker.uploadNoThreshold(context, "2");
							}
						});
			} else {
				// "1" marks the purchase-confirm dialog; cancelling either dialog reports the same
				// code through uploadNoThreshold.
				IntegralShopTracker.uploadBuyView(context, "1");
				CoinDialog dialog = (CoinDialog) DialogFactory.getInstance(activity).createDialog();
				// The localized message embeds the clamped price. The builder, message, price and
				// a colour span then go to ProductListAdapter.spanPrice.
				String message = String.format(Locale.getDefault(), context.getString(StringIds.integralshop_confirm_to_buy_msg), price);
				SpannableStringBuilder builder = new SpannableStringBuilder(message);
				ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(IntegralShopResourceIds.ColorIds.integralshop_dialog_coins_color));
				ProductListAdapter.spanPrice(builder, message, price, span);
				dialog.setMessage(builder).setConfirmButton(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fresh CommodityInfo is built when the user confirms, with the same
						// clamped price, mapId and type as before.
						final CommodityInfo info = new CommodityInfo(shopProduct.getPakageName(), price, null);
						info.mapId = shopProduct.getMapId();
						info.type = shopProduct.getType();
						TokenCoinApi.getInstance(context).purchaseCommodity(info, new PurchaseListener() {
							@Override
							public void onPurchaseSuccess(final CommodityInfo purchasedInfo) {
								// The success work runs on the main thread because it writes prefs
								// and fields, updates views and edits the adapter's rows. The VIP
								// flag is saved before removal. The award is dispatched last,
								// using the purchasedInfo that the purchase callback returned.
								CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
									@Override
									public void run() {
										if (shopProduct.isVip()) {
											prefs.edit().putBoolean("hasBuyVip", true).apply();
											vipPurchased = true;
										}
										refreshShop();
										if (!shopProduct.isCanBuyRepeat()) {
											removeProduct(shopProduct);
										}
										Toast.makeText(context, StringIds.integralshop_buy_success, Toast.LENGTH_SHORT).show();
										IntegralShopTracker.uploadBuyConfirm(context, shopProduct.getType() + "",
												price + "", shopProduct.getPakageName());
										AwardManager.getInstance(context).dispatchAward(shopProduct.getType(), purchasedInfo, From.SHOP);
									}
								});
							}
							
							@Override
							public void onPurchaseFailed(CommodityInfo purchasedInfo, int errorCode) {
								CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {   
                                        // showToast posts once more through the Handler, so the
                                        // toast appears on the Handler's looper.
                                        showToast(StringIds.integralshop_buy_failed);
                                    }
                                });
							}
						});
					}
				}, null).setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						IntegralShopTracker.uploadNoThreshold(context, "1");
					}
				});
			}
		}
	}

	/**
	 * Opens the slot-machine award view, passing the current product's commodityCost and
	 * AwardManager's request code, then finishes the shop activity.
	 */
	private void openSlotMachine() {
		TokenCoinApi.getInstance(context).showAwardView(context, AwardViewType.SLOT_MACHINE,
														false, false,
														TokenCoinManager.getInstance().getProduct().commodityCost,
														AwardManager.getInstance(context).getRequestCode());
		activity.finish();
	}

	// 显示通知
	public void showToast(final int resourceId) {
		// The string is resolved when the posted task runs, so showToast can be called from any
		// thread that reaches the Handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, context.getResources().getString(resourceId), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * One holder per product cell. descView is looked up only for hot-layout cells, so it stays
	 * null in privilege cells. styleType is what isHotView and isPrivilegeView compare when a view
	 * is reused.
	 */
	private class ItemViewHolder {

		ImageView productIcon; //商品图片
		TextView priceView; //该商品的价格
		View coinsView; //金币或者钻石
		TextView descView; //商品描述文字

		View itemView;

		int styleType;
	}
}
