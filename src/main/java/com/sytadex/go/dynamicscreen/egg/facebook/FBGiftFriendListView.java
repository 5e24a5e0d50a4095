/*
 * Panel that lets the user pick one Facebook friend and send them a pet species or an item as a
 * gift. After inflation it binds its child views and starts the friend fetch. The fetch callback
 * fills mFriendList, and the search box filters it by first name into mShowedList, which is the
 * list the adapter draws. mSelectedPosition indexes mShowedList and is changed through the row
 * check boxes. The send button passes that user to GiftFacade, and a result dialog then opens on
 * the main thread; closing that dialog calls the OnCloseListener.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.expandpet.PetBitmapProvider;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.PropCache;
import com.sytadex.go.dynamicscreen.egg.gift.GiftFacade;
import com.sytadex.go.dynamicscreen.egg.gift.GiftLauncher;
import com.sytadex.go.dynamicscreen.egg.gift.Utility;
import com.sytadex.go.dynamicscreen.egg.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class FBGiftFriendListView extends FrameLayout implements View.OnClickListener {

	private TextView mGiftTitle;
	private TextView mLoadText;
	private ListView mListView;
	private Button mGiftBtn;
	private EditText mSearchText;
	private ImageView mSearchBtn;
	private ImageView mCloseBtn;
	private ImageView mGiftIcon;
	/**
	 * Set through setTypeAndCode; decides both the title wording and which bitmap serves as the
	 * icon.
	 */
	private Utility.GiftType mGiftType;
	private int mGiftCode;

	/**
	 * Full result of the friend fetch; null until onSuccess runs.
	 */
	private List<GraphUser> mFriendList;
	private LayoutInflater mLayoutInflater;
	private FriendListAdapter mAdapter;
	/**
	 * Index into mShowedList, not into mFriendList, of the single friend who gets the gift; it is
	 * reset to 0 whenever the search text changes.
	 */
	private int mSelectedPosition;

	private Dialog mDialog;
	private OnCloseListener mOnCloseListener;
	/**
	 * Either the same object as mFriendList (empty search) or a new filtered list; both the
	 * adapter and sendGift read it.
	 */
	private List<GraphUser> mShowedList;
	/**
	 * Kept so the success dialog can show the same icon as the panel header.
	 */
	private Bitmap mIconBitmap;

	/**
	 * Row child views are cached in each list item's tag, so a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public CheckBox mCheckBox;
		public ProfilePictureView mProfilePictureView;
		public TextView mUserName;
	}
	
	public interface OnCloseListener {
		void onClose();
	}

	/**
	 * Must be called after inflation, because it writes into mGiftTitle and mGiftIcon, which
	 * onFinishInflate assigns.
	 */
	public void setTypeAndCode(Utility.GiftType type, int code) {
		mGiftType = type;
		mGiftCode = code;
		// Species gifts show the pet merge frame and the species number: species 3 gives the
		// send-species string followed by " 3". Any other type shows the item icon and the item's
		// name from PropCache.
		if (mGiftType == Utility.GiftType.TYPE_SPECIES) {
			mIconBitmap = PetBitmapProvider.getInstance().getPetMergeSelectFrame(mGiftCode);
			mGiftTitle.setText(getContext().getString(R.string.fb_gift_send_species) + " " + mGiftCode);
		} else {
			mIconBitmap = PetBitmapProvider.getInstance().getItemIcon(mGiftCode);
			mGiftTitle.setText(getContext().getString(R.string.fb_gift_send) + " " + PropCache.getPropName(getContext(), mGiftCode));
		}
		mGiftIcon.setImageBitmap(mIconBitmap);
	}

	public FBGiftFriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FBGiftFriendListView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Only caches the inflater; child views are looked up in onFinishInflate, once the layout has
	 * been inflated.
	 */
	private void init(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Gift title.
		mGiftIcon = (ImageView) findViewById(R.id.gift_icon);
		mGiftTitle = (TextView) findViewById(R.id.gift_title);
		mGiftTitle.setTypeface(GameHelper.comicFont);

		// Friend list.
		mLoadText = (TextView) findViewById(R.id.load_text);
		// Until the fetch callback decides, the loading text is visible and the list is hidden.
		mLoadText.setVisibility(View.VISIBLE);
		mLoadText.setTypeface(GameHelper.comicFont);
		mListView = (ListView) findViewById(R.id.friend_list);
		mListView.setVisibility(View.INVISIBLE);

		// Bottom send gift.
		mGiftBtn = (Button) findViewById(R.id.gift_btn);
		mGiftBtn.setOnClickListener(this);
		mGiftBtn.setTypeface(GameHelper.comicFont);

		// Top search friends by name.
		mSearchText = (EditText) findViewById(R.id.search_edit);
		mSearchText.setTypeface(GameHelper.comicFont);
		mSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Matching is a case-insensitive substring test on the first name, so "an" matches
				// both "Anna" and "Dan".
				String search = mSearchText.getText().toString().toLowerCase();
				if (search.isEmpty()) {
					mShowedList = mFriendList;
				} else {
					mShowedList = new ArrayList<GraphUser>();
					// mFriendList stays null until the fetch succeeds, so typing before then gives
					// an empty list and the no-friends text.
					if (mFriendList != null) {
						for (GraphUser user : mFriendList) {
							if (user.getFirstName().toLowerCase().indexOf(search) != -1) {
								mShowedList.add(user);
							}
						}
					}
				}

				// Filtering changes positions, so the selection goes back to the first shown row.
				mSelectedPosition = 0;
				// The adapter exists only once a fetch has succeeded.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

				if (mShowedList == null || mShowedList.isEmpty()) {

					mLoadText.setText(getContext().getString(R.string.fb_gift_no_friends));
					mLoadText.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
				} else {
					mLoadText.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}
			}
		});

		mSearchBtn = (ImageView) findViewById(R.id.search_btn);
		mSearchBtn.setOnClickListener(this);

		// Top close.
		mCloseBtn = (ImageView) findViewById(R.id.close);
		mCloseBtn.setOnClickListener(this);

		// Get friends
		getFriends();

	}

	private void getFriends() {

		// Success shows either the list or the no-friends text, failure shows the load-failed
		// text, and a cancel is shown like an empty result.
		Utility.fetchFacebookFriends(getContext(), new FacebookHomeActivity.ICallbackFriendsLoaded() {
			@Override
			public void onSuccess(List<GraphUser> result) {
				if (result.size() > 0) {
					Log.i("fb_gift", "fetch success.user count:" + result.size());
				}

				mFriendList = result;
				mShowedList = mFriendList;
				// Each successful fetch makes a new adapter, and that adapter reads mShowedList
				// directly.
				mAdapter = new FriendListAdapter();
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				if (result == null || result.isEmpty()) {
					mLoadText.setText(getContext().getString(R.string.fb_gift_no_friends));
					mLoadText.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.INVISIBLE);
				} else {
					mLoadText.setVisibility(View.INVISIBLE);
					mListView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailed(String error) {
				mLoadText.setText(getContext().getString(R.string.fb_gift_load_failed));
				mLoadText.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
				Log.i("fb_gift", "fetch failed.Error:" + error);
			}

			@Override
			public void onCanceled() {
				mLoadText.setText(getContext().getString(R.string.fb_gift_no_friends));
				mLoadText.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.INVISIBLE);
				Log.i("fb_gift", "fetch canceled");
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.close:
				if (mOnCloseListener != null) {
					mOnCloseListener.onClose();
				}
				break;

			case R.id.gift_btn:
				// With no friend shown there is nobody to index, so the click does nothing.
				if (mShowedList == null || mShowedList.isEmpty()) {
					break;
				}
				sendGift();
				break;

			default:
				break;
		}
	}

	public void setOnCloseListener(OnCloseListener l) {
		mOnCloseListener = l;
	}

	private void sendGift() {
		// The gift goes to whoever is at mSelectedPosition in the current filtered list.
		GraphUser selectedUser = mShowedList.get(mSelectedPosition);
		// The gift code is passed to GiftFacade as a string, along with the message text built by
		// genRequestMsg.
		GiftFacade.getInstanse().sendGift(getContext(), mGiftType, String.valueOf(mGiftCode), genRequestMsg(mGiftType, mGiftCode), selectedUser, new GiftLauncher.ICallback() {

			@Override
			public void onSuccess() {
				Log.i("fb_gift", "send success");
				// Any earlier result dialog is cancelled before a new one is built.
				if (mDialog != null) {
					mDialog.cancel();
				}
				// The dialog is built in a Runnable posted to the main looper, so view creation
				// and show happen on the UI thread whichever thread delivers the callback.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						LayoutInflater inflater = LayoutInflater.from(GameHelper.getContext());
						FBGiftSendSuccessView success = (FBGiftSendSuccessView) inflater.inflate(R.layout.fb_gift_send_success_dialog, null);
						View close = success.findViewById(R.id.close);
						success.setIcon(mIconBitmap);
						close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.cancel();
								mOnCloseListener.onClose();
							}
						});

						Dialog okDialog = new Dialog(getContext(), R.style.dialog);
						okDialog.setContentView(success);
						okDialog.setCancelable(true);
						okDialog.setCanceledOnTouchOutside(true);
						// Back key and outside touch both cancel, since both are enabled, and
						// cancelling also closes the whole panel through the listener.
						okDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								mDialog.cancel();
								mOnCloseListener.onClose();
							}
						});
						mDialog = okDialog;
						mDialog.show();
					}
				});
			}

			@Override
			public void onFailed(Utility.ErrorType error) {
				Log.i("fb_gift", "send failed.Error:" + error);
				if (mDialog != null) {
					mDialog.cancel();
				}
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						LayoutInflater inflater = LayoutInflater.from(GameHelper.getContext());
						// The failure dialog follows the success dialog but has no icon; its two
						// texts use the game font.
						View errorView = inflater.inflate(R.layout.fb_gift_send_failed_dialog, null);
						View close = errorView.findViewById(R.id.close);
						TextView text1 = (TextView) errorView.findViewById(R.id.fail_text_1);
						TextView text2 = (TextView) errorView.findViewById(R.id.fail_text_2);
						text1.setTypeface(GameHelper.comicFont);
						text2.setTypeface(GameHelper.comicFont);
						close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.cancel();
								mOnCloseListener.onClose();
							}
						});

						Dialog okDialog = new Dialog(getContext(), R.style.dialog);
						okDialog.setContentView(errorView);
						okDialog.setCancelable(true);
						okDialog.setCanceledOnTouchOutside(true);
						okDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								mDialog.cancel();
								mOnCloseListener.onClose();
							}
						});
						mDialog = okDialog;
						mDialog.show();
					}
				});
			}
		});
	}

	/**
	 * Builds "<sender name> send your a <gift name>". For a species gift the gift name is the
	 * species string plus the code (species 5 gives "<species string> 5"), for a property it is
	 * the prop name, and otherwise it stays "gift".
	 */
	private String genRequestMsg(Utility.GiftType type, int code) {
		StringBuffer sb = new StringBuffer();
		// Sender
		String sender = FacebookContext.getInstance().getCurrentFBUser().getName();

		// Gift Type
		String typeText = "gift";
		switch (type) {
			case TYPE_SPECIES:
				typeText = getContext().getString(R.string.fb_gift_species) + " " + code;
				break;
			case TYPE_PROPERTY:
				typeText = PropCache.getPropName(GameHelper.getContext(), code);
				break;
		}

		sb.append(sender).append(" send your a ").append(typeText);
		return sb.toString();
	}

	/**
	 * Rows read mShowedList by position; getItem and getItemId return fixed placeholders.
	 */
	private class FriendListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mShowedList == null || mShowedList.isEmpty()) {
				return 0;
			}
			return mShowedList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (mShowedList == null || mShowedList.size() == 0) {
				return null;
			}
			GraphUser user = mShowedList.get(position);
			ViewHolder holder = null;
			// A row is inflated only when there is no recycled view to reuse; otherwise the cached
			// holder comes from the tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.fb_gift_friend_list_item, null);
				holder = new ViewHolder();
				holder.mProfilePictureView = (ProfilePictureView) convertView.findViewById(R.id.user_Image);
				holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
				holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.user_check_box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mProfilePictureView.setProfileId(user.getId());
			holder.mUserName.setText(user.getFirstName());
			holder.mUserName.setTypeface(GameHelper.comicFont);
			// The listener is set again on each bind because a recycled check box may have served
			// another position; it captures this bind's final position.
			holder.mCheckBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mSelectedPosition = position;
					mAdapter.notifyDataSetChanged();
				}
			});
			// Only the selected row is checked, and redrawing all rows after a click unchecks the
			// earlier one, so selection stays single.
			holder.mCheckBox.setChecked(mSelectedPosition == position);
			return convertView;
		}

	}
}
