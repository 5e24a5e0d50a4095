/*
 * Shows the gifts waiting to be claimed. It merges gifts cached from notifications, which
 * GiftCache holds as a JSON array, with the gifts GiftFacade makes available once the Facebook
 * connection succeeds. onFinishInflate wires the views, registers this view as a GiftFacade
 * observer, loads the cache and then starts the connection; refreshView switches between the list
 * and the status text depending on mGiftBean. Cached notification gifts are granted on the device
 * (coins, item counts, species counts) and removed from the cache file, while all other gifts go
 * through GiftFacade.acceptGift. After any claim, a result dialog is shown and mGiftBean is
 * rebuilt from the unclaimed cached gifts plus the facade's available gifts.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.sytadex.go.dynamicscreen.egg.EggScreenController;
import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.core.EventTracker;
import com.sytadex.go.dynamicscreen.egg.expandpet.PetBitmapProvider;
import com.sytadex.go.dynamicscreen.egg.gift.GiftAcceptor;
import com.sytadex.go.dynamicscreen.egg.gift.GiftFacade;
import com.sytadex.go.dynamicscreen.egg.gift.GiftMonitor;
import com.sytadex.go.dynamicscreen.egg.gift.Utility;
import com.sytadex.go.dynamicscreen.egg.gift.Utility.ErrorType;
import com.sytadex.go.dynamicscreen.egg.gift.Utility.GiftBean;
import com.sytadex.go.dynamicscreen.egg.gift.Utility.GiftEnvelop;
import com.sytadex.go.dynamicscreen.egg.gift.Utility.GiftType;
import com.sytadex.go.dynamicscreen.egg.network.GiftCache;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;
import com.tortetix.firebasesdk.CrashReporter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FBGiftReceiveListView extends FrameLayout implements View.OnClickListener, GiftFacade.GiftObserver {

	private ListView mListView;

	private TextView mLoadtext;

	private ImageView mCloseBtn;

	/**
	 * Reads mGiftBean directly on every call, so each change to that list must be followed by
	 * notifyDataSetChanged on the main thread.
	 */
	private ReceiveGiftAdapter mAdapter;

	/**
	 * Called without a null check from the close button and from the result dialog's check button,
	 * so setOnCloseListener must run before either can be clicked.
	 */
	private OnCloseListener mOnCloseListener;

	public static interface OnCloseListener {

		public void onClose();

	}

	private LayoutInflater mLayoutInflater;

	/**
	 * The one list behind the adapter, holding cached notification gifts first and facade gifts
	 * after them. It is created in init, and refreshView swaps it for a fresh empty list whenever
	 * it is empty.
	 */
	private List<GiftBean> mGiftBean;

	private TextView mGiftTitle;

	/**
	 * The result dialog currently shown, if any; each new claim cancels it and replaces it.
	 */
	private Dialog mDialog;

	private Button mAllBtn;

	/**
	 * Gifts parsed from the cache file; it stays null when the cache is empty. These entries are
	 * also in mGiftBean and are tracked apart so they can be granted locally and removed from the
	 * cache.
	 */
	private List<GiftBean> notificationGiftbean;


	/**
	 * Both constructors run init, so mGiftBean exists before onFinishInflate adds to it.
	 */
	public FBGiftReceiveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FBGiftReceiveListView(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mGiftTitle = (TextView) findViewById(R.id.gift_title);
		mGiftTitle.setTypeface(GameHelper.comicFont);
		mLoadtext = (TextView) findViewById(R.id.load_text);
		mLoadtext.setTypeface(GameHelper.comicFont);
		// Until a source delivers gifts, the status text stays visible and the list stays hidden.
		mLoadtext.setVisibility(VISIBLE);
		mListView = (ListView) findViewById(R.id.receive_list);
		mListView.setVisibility(INVISIBLE);
		mAllBtn = (Button) findViewById(R.id.gift_btn);
		mAllBtn.setOnClickListener(this);
		mAllBtn.setTypeface(GameHelper.comicFont);
		mAdapter = new ReceiveGiftAdapter();
		mListView.setAdapter(mAdapter);
		// Afterwards onNewGiftAdded may push gifts at any time; the observer is removed only by
		// the close button.
		GiftFacade.getInstanse().addGiftObserver(this);
		String giftcache = GiftCache.readGift(getContext());
		if (giftcache !="" && !giftcache.isEmpty()){
			notificationGiftbean = new ArrayList<GiftBean>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(giftcache);
				// Each array element is turned back into a string and parsed by Gson into a
				// GiftBean.
				for (int i = 0; i < jsonArray.length(); i++) {
					Object o = jsonArray.opt(i);
					GiftBean geb = new Gson().fromJson(String.valueOf(o), GiftBean.class);
					notificationGiftbean.add(geb);
				}
				// The parsed gifts join mGiftBean only if every element parsed; an exception skips
				// this step, but notificationGiftbean keeps the elements read before it.
				mGiftBean.addAll(notificationGiftbean);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.d((Object) ("获取json数组错误" + e));
			}
			mAdapter.notifyDataSetChanged();
			refreshView();
		}
		// The connection result decides what the list shows; cached gifts were already added, so
		// they show even while connecting.
		Utility.connectFacebook(getContext(), new FacebookHomeActivity.ICallbackAuthorization() {

			@Override
			public void onSuccess() {
				Log.i("fb_gift", "receive connect success.");
				// The facade's gifts are appended after the cached ones, so notification gifts
				// head the list.
				mGiftBean.addAll(GiftFacade.getInstanse().getAvailableGifts());
				refreshView();
				if(mGiftBean.isEmpty()) {
					mGiftBean = new ArrayList<GiftBean>();
					mLoadtext.setText(R.string.fb_gift_no_gifts);
					mLoadtext.setVisibility(VISIBLE);
					mListView.setVisibility(INVISIBLE);
					// Runs only when no gift came from either source; both outcomes of the refresh
					// just re-run refreshView.
					GiftFacade.getInstanse().refreshGiftCacheAsync(
							new GiftMonitor.ICallback() {
								@Override
								public void onSuccess(List<GiftBean> gifts) {
									refreshView();
									Log.i("fb_gift", "refresh success.");
								}

								@Override
								public void onFailed(ErrorType status) {
									refreshView();
									Log.i("fb_gift", "refresh failed:" + status);
								}
					});

				}
			}

			@Override
			public void onFailed(String status) {
				Log.i("fb_gift", "connect failed.Error:" + status);
				// The load-failed text appears only when no cached gifts exist; otherwise the
				// cached gifts stay visible despite the failure.
				if (notificationGiftbean == null ||(notificationGiftbean!=null && notificationGiftbean.size()==0)) {
					mLoadtext.setText(R.string.fb_gift_load_failed);
					mLoadtext.setVisibility(VISIBLE);
					mListView.setVisibility(INVISIBLE);
				}else {
					refreshView();
					Log.i("fb_gift", "refresh");
				}
			}

			@Override
			public void onCanceled() {
				Log.i("fb_gift", "connect canceled");
			}
		});

		mCloseBtn = (ImageView) findViewById(R.id.close);
		mCloseBtn.setOnClickListener(this);
	}

	/**
	 * Shows the list when mGiftBean has entries. When it is null or empty, it replaces it with a
	 * new empty list and shows the no-gifts text.
	 */
	private void refreshView() {
		if (mGiftBean == null || mGiftBean.isEmpty()) {
			mGiftBean = new ArrayList<GiftBean>();
			mLoadtext.setText(R.string.fb_gift_no_gifts);
			mLoadtext.setVisibility(VISIBLE);
			mListView.setVisibility(INVISIBLE);
			Logger.d((Object) "Gifts not be null");
		} else {
			Log.i("fb_gift","Gifts not be null");
			mAdapter.notifyDataSetChanged();
			mLoadtext.setVisibility(INVISIBLE);
			mListView.setVisibility(VISIBLE);
		}
	}

	private void init(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mGiftBean = new ArrayList<GiftBean>();
	}

	/**
	 * The close button deregisters the observer and hands control to the listener. The claim-all
	 * button first grants every cached notification gift locally, then sends whatever remains in
	 * mGiftBean to the facade as one batch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			GiftFacade.getInstanse().deleteGiftObserver(this);
			mOnCloseListener.onClose();
			break;
		case R.id.gift_btn:
			if (notificationGiftbean != null && notificationGiftbean.size() != 0) {
				// The whole cache file is reset at once, since every cached gift is granted in the
				// loop below.
				GiftCache.resetGift(getContext());
				for (int i = 0;i < notificationGiftbean.size();i++) {
					GiftBean giftBean = notificationGiftbean.get(i);
					GiftType isType = giftBean.getmType();
					String code = giftBean.getmCode();
					// A gold gift's code is its coin count: code "500" adds 500 through
					// addInterval and reports 500. A property code is a preference key raised by
					// 1, and any other type raises that species' count by 1.
					if (isType ==GiftType.TYPE_NOTIFICATION_GOLD){
						int count = Integer.parseInt(code);
						PetStateStore.getInstance(GameHelper.getContext()).addInterval(count);
						EventTracker.getInstance()
								.trackCoinGain(
										"gift",
										count,
										"push"
								);
					} else if (isType == GiftType.TYPE_NOTIFICATION_PROPERTY) {
						new EggPreferences(GameHelper.getContext()).addInt(code, 1);
					}else {
						new SpeciesPreferences(GameHelper.getContext()).addCount(code, 1);
					}
				}
				// Leaves only facade gifts in mGiftBean, which is what acceptGift receives next.
				mGiftBean.removeAll(notificationGiftbean);
				notificationGiftbean.clear();
				refreshView();
				}
			// When only cached gifts were present, the batch accept is skipped.
			if (mGiftBean == null || mGiftBean.isEmpty()) {
				return;
			}
			// The result dialog takes its type from the first gift in the batch. It appears only
			// while the activity flag is set, and exceptions thrown in the callbacks are printed
			// and dropped.
			GiftFacade.getInstanse().acceptGift(mGiftBean,
					new GiftAcceptor.ICallback() {
						@Override
						public void onSuccess(List<GiftBean> result) {
							try {
								if (FBGiftReceiveListActivity.sIsActive) {
									handleResult(mGiftBean.get(0).getmType(), true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailed(ErrorType status) {
							try {
								if (FBGiftReceiveListActivity.sIsActive) {
									handleResult(mGiftBean.get(0).getmType(), false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			break;
		default:
			break;
		}

	}

	@Override
	public void onNewGiftAdded(GiftFacade monitor, final List<GiftBean> data) {
		// This may be called off the main thread. The list change and the view updates are
		// posted to the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Gifts are appended as given; entries already in the list are not filtered out.
				mGiftBean.addAll(data);
				mAdapter.notifyDataSetChanged();
				mLoadtext.setVisibility(INVISIBLE);
				mListView.setVisibility(VISIBLE);
			}
		});
	}

	/**
	 * getItem and getItemId return placeholders; rows are built by reading mGiftBean by position.
	 */
	private class ReceiveGiftAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mGiftBean != null && !mGiftBean.isEmpty()) {
				return mGiftBean.size();
			}
			return 0;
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
			// getCount returns 0 in this case, so the list does not normally ask for a row here.
			if (mGiftBean == null || mGiftBean.size() == 0) {
				return null;
			}
			final GiftBean giftBean = mGiftBean.get(position);
			ViewHolder mHolder = null;
			// Each row's child views are stored in a ViewHolder kept as the view's tag, so
			// recycled rows skip the lookups.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.fb_gift_receive_list_item, null);
				mHolder.mProfilePictureView = (ProfilePictureView) convertView.findViewById(R.id.user_Image);
				mHolder.imageView = (ImageView) convertView.findViewById(R.id.notification_user_Image);
				mHolder.mMsgText = (TextView) convertView.findViewById(R.id.msg_text);
				mHolder.mPropImg = (ImageView) convertView.findViewById(R.id.prop_icon);
				mHolder.mGetBtn = (ImageView) convertView.findViewById(R.id.get_btn);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Three notification types show a fixed task icon and are granted locally; every other
			// type shows the sender's profile picture and is accepted through the facade. Each
			// branch sets the visibility of both image views, because a recycled row may come from
			// the other kind.
			final GiftType isType = giftBean.getmType();
			if (isType ==GiftType.TYPE_NOTIFICATION_PROPERTY){
				mHolder.mProfilePictureView.setVisibility(View.INVISIBLE);
				mHolder.imageView.setImageDrawable(FBGiftReceiveListView.this.getResources().getDrawable(R.drawable.task_icon_7_day));
				mHolder.imageView.setVisibility(View.VISIBLE);
				mHolder.mMsgText.setText(giftBean.getMessage());
				// The preference key is rebuilt from the parsed int, so a code such as "05" is
				// stored under "5".
				final int code = Integer.parseInt(giftBean.getmCode());
				mHolder.mPropImg.setImageBitmap(PetBitmapProvider.getInstance()
						.getItemIcon(code));
				Logger.d((Object) "通知的礼物设置");
				// removeFromFile runs right away, before the runnable posted by
				// handleNotificationResult, so the rebuilt list no longer holds this gift.
				mHolder.mGetBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new EggPreferences(GameHelper.getContext()).addInt(String.valueOf(code), 1);
						handleNotificationResult(isType);
						removeFromFile(giftBean);
					}
				});
			}else if (isType == GiftType.TYPE_NOTIFICATION_GOLD) {
				mHolder.mProfilePictureView.setVisibility(View.INVISIBLE);
				mHolder.imageView.setImageDrawable(FBGiftReceiveListView.this.getResources().getDrawable(R.drawable.task_icon_7_day));
				mHolder.imageView.setVisibility(View.VISIBLE);
				mHolder.mMsgText.setText(giftBean.getMessage());
				mHolder.mPropImg.setImageDrawable(getResources().getDrawable(R.drawable.tokencoin_coin));

				mHolder.mGetBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The coin count is parsed at click time from the gift's code.
						int count = Integer.parseInt(giftBean.getmCode());
						PetStateStore.getInstance(GameHelper.getContext()).addInterval(count);
						EventTracker.getInstance()
								.trackCoinGain(
										"gift",
										count,
										"push"
								);
						handleNotificationResult(isType);
						removeFromFile(giftBean);
					}
				});

			}else if (isType == GiftType.TYPE_NOTIFICATION_SPECIES) {
				mHolder.mProfilePictureView.setVisibility(View.INVISIBLE);
				mHolder.imageView.setImageDrawable(FBGiftReceiveListView.this.getResources().getDrawable(R.drawable.task_icon_7_day));
				mHolder.imageView.setVisibility(View.VISIBLE);
				mHolder.mMsgText.setText(giftBean.getMessage());
				final int code = Integer.parseInt(giftBean.getmCode());
				mHolder.mPropImg.setImageBitmap(PetBitmapProvider.getInstance()
						.getPetMergeSelectFrame(code));
				mHolder.mGetBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new SpeciesPreferences(GameHelper.getContext()).addCount(String.valueOf(code), 1);
						handleNotificationResult(isType);
						removeFromFile(giftBean);
					}
				});
			}else{
				mHolder.imageView.setVisibility(View.INVISIBLE);
				mHolder.mProfilePictureView.setVisibility(View.VISIBLE);
				// The picture is loaded from the sender's profile id.
				mHolder.mProfilePictureView.setProfileId(giftBean.getmSender().getId());
				mHolder.mMsgText.setText(giftBean.getMessage());
				mHolder.mMsgText.setTypeface(GameHelper.comicFont);
				GiftType type = giftBean.getmType();
				int code = Integer.parseInt(giftBean.getmCode());
				// Species gifts show the pet frame; every other gift type shows the item icon for
				// the same numeric code.
				if (type == GiftType.TYPE_SPECIES) {
					mHolder.mPropImg.setImageBitmap(PetBitmapProvider.getInstance()
							.getPetMergeSelectFrame(code));
				} else {
					mHolder.mPropImg.setImageBitmap(PetBitmapProvider.getInstance()
							.getItemIcon(code));
				}
				mHolder.mGetBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Accepts only this gift, and the result dialog uses this gift's type.
						GiftFacade.getInstanse().acceptGift(giftBean,
								new GiftAcceptor.ICallback() {
									@Override
									public void onSuccess(
											List<GiftBean> result) {
										try {
											if (FBGiftReceiveListActivity.sIsActive) {
												handleResult(giftBean.getmType(), true);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailed(ErrorType status) {
										try {
											if (FBGiftReceiveListActivity.sIsActive) {
												handleResult(giftBean.getmType(), false);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

					}
				});
			}
			return convertView;
		}

	}

	@Override
	public void onGiftSended(GiftFacade monitor, List<GiftEnvelop> data) {

	}

	@Override
	public void onGiftAccepted(GiftFacade monitor, List<GiftBean> data) {

	}

	/**
	 * Child views of one list row, stored as the row's tag so they can be reused.
	 */
	public static class ViewHolder {
		public ProfilePictureView mProfilePictureView;
		public ImageView imageView;
		public TextView mMsgText;
		public ImageView mPropImg;
		public ImageView mGetBtn;
	}

	public void setOnCloseListener(OnCloseListener mOnCloseListener) {
		this.mOnCloseListener = mOnCloseListener;
	}

	/**
	 * Removes a claimed gift from the in-memory cached list by GiftBean equality, then rewrites
	 * the cache file without it. The file is read, parsed into a list, filtered and saved again.
	 * For example, a cache holding request ids a, b and c becomes [a, c] after removing b.
	 */
	private void removeFromFile(GiftBean geb) {
		if (notificationGiftbean != null) {
			notificationGiftbean.remove(geb);
		}
		String str = GiftCache.readGift(getContext());
		Logger.d((Object) ("移除缓存前文件内容:" + str));
		Gson mGson = new Gson();
		String gebStr = mGson.toJson(geb);
		Logger.d((Object) ("移除缓存:" + gebStr));
		List<GiftBean> mList = mGson.fromJson(str,
				new TypeToken<ArrayList<GiftBean>>() {
				}.getType());
		List<GiftBean> twoList = new ArrayList<GiftBean>();
		String id = geb.getRequestId();
		for (int i = 0; i < mList.size(); i++) {
			GiftBean geb2 = mList.get(i);
			// Filtering is by request id, so every cached entry sharing the removed gift's id is
			// dropped.
			if (!geb2.getRequestId().equals(id)) {
				twoList.add(geb2);
			}
		}
		String twoListStr = mGson.toJson(twoList);
		JSONArray j = null;
		try {
			// The filtered list goes through JSONArray because saveGift takes an array rather than
			// a string.
			j = new JSONArray(twoListStr);
			GiftCache.saveGift(getContext(), j);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private int parserSku(String sku) {
		int result = 10000;
		if (sku.equals("com_sytadex_go_dynamicscreen_egg_099")) {
			result = 10000;
		}
		if (sku.equals("com_sytadex_go_dynamicscreen_egg_199")) {
			result = 25000;
		}
		if (sku.equals("com_sytadex_go_dynamicscreen_egg_299")) {
			result = 40000;
		}
		if (sku.equals("com_sytadex_go_dynamicscreen_egg_399")) {
			result = 55000;
		}
		return result;
	}

	/**
	 * The old dialog is cancelled on the calling thread right away. The new one is built on the
	 * main thread. After it is shown, the list is rebuilt from the unclaimed cached notification
	 * gifts and the facade's available gifts.
	 */
	private void handleResult(final GiftType type, final boolean isSuccess) {
		// The cancel runs at once on the calling thread, while building the new dialog waits for
		// the main thread.
		if (mDialog != null)
			mDialog.cancel();

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LayoutInflater mInflater = LayoutInflater
						.from(GameHelper.getContext());
				FBGiftReceiveDialogView customView = (FBGiftReceiveDialogView) mInflater
						.inflate(R.layout.fb_gift_receive_result_dialog, null);
				customView.setDesCription(isSuccess);
				View close = customView.findViewById(R.id.close);
				customView.findViewById(R.id.check_it).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ElectronicPetMachineActivity
										.launch(GameHelper.getContext());
								// Property gifts send one message to the controller's handler, and
								// every other type sends a different one, before the panel closes.
								if (type == GiftType.TYPE_PROPERTY) {
									EggScreenController
											.getInstance()
											.getMessageHandler()
											.sendEmptyMessage(40047);
								} else {
									EggScreenController
											.getInstance()
											.getMessageHandler()
											.sendEmptyMessage(40038);
								}
								mOnCloseListener.onClose();
							}
						});
				close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.cancel();
					}
				});
				Dialog dialog = new Dialog(getContext(),
						R.style.dialog);
				dialog.setContentView(customView);
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mDialog.cancel();
					}
				});
				// Any dialog set while this runnable was queued is dismissed before the field is
				// replaced.
				if (mDialog != null)
					mDialog.dismiss();
				mDialog = dialog;
				mDialog.show();
				mGiftBean.clear();
				if (notificationGiftbean != null) {
					mGiftBean.addAll(notificationGiftbean);
				}
				mGiftBean.addAll(GiftFacade.getInstanse().getAvailableGifts());
				mAdapter.notifyDataSetChanged();
			}
		});

	}

    /**
     * Follows the same steps as handleResult for a locally granted notification gift. The handler
     * message depends on the type: gold, property or species.
     */
    private void handleNotificationResult(final GiftType type) {
        if (mDialog != null)
            mDialog.cancel();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater mInflater = LayoutInflater
						.from(GameHelper.getContext());
				FBGiftReceiveDialogView customView = (FBGiftReceiveDialogView) mInflater
                        .inflate(R.layout.fb_gift_receive_result_dialog, null);
				View close = customView.findViewById(R.id.close);
				customView.findViewById(R.id.check_it).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ElectronicPetMachineActivity
                                .launch(GameHelper.getContext());
                        if (type== GiftType.TYPE_NOTIFICATION_GOLD) {
							// Each send is wrapped so that a failure is reported to CrashReporter
							// and the panel still closes afterwards.
							try {
								EggScreenController
                                    .getInstance()
                                    .getMessageHandler()
                                    .sendEmptyMessage(40001);
							} catch (Exception e){
								CrashReporter.report(e);
							}
                        } else if (type == GiftType.TYPE_NOTIFICATION_PROPERTY){
							try {
								EggScreenController
										.getInstance()
										.getMessageHandler()
										.sendEmptyMessage(40047);
							} catch (Exception E){
								CrashReporter.report(E);
							}
                        } else{
							try {
								EggScreenController
										.getInstance()
										.getMessageHandler()
										.sendEmptyMessage(40038);
							} catch (Exception E){
								CrashReporter.report(E);
							}
                        }
                        mOnCloseListener.onClose();
                    }
                });
                close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.cancel();
                    }
                });
                Dialog dialog = new Dialog(getContext(),
                        R.style.dialog);
                dialog.setContentView(customView);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mDialog.cancel();
                    }
                });
                // Also rebuilds the list from the remaining cached gifts and the facade, so the
                // claimed cached gift leaves the view even though mGiftBean is not edited directly.
                mDialog = dialog;
                mDialog.show();
				mGiftBean.clear();
				if (notificationGiftbean != null) {
					mGiftBean.addAll(notificationGiftbean);
				}
				mGiftBean.addAll(GiftFacade.getInstanse().getAvailableGifts());
				mAdapter.notifyDataSetChanged();
            }
        });

    }
}
