/*
 * Hosts the friend-picker panel for sending one gift. The static starter packs the gift type's
 * code and a numeric gift code into the intent, and onCreate reads them back and passes them to
 * the panel. The panel's close callback finishes the activity.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.gift.Utility;

public class FBGiftFriendListActivity extends Activity implements FBGiftFriendListView.OnCloseListener {
	private static final String EXTRA_CODE = "code";
	private static final String EXTRA_TYPE = "type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.fb_gift_friend_list);
		// When the code extra is absent, 1 is used.
		int giftCode = getIntent().getIntExtra(EXTRA_CODE, 1);
		String giftType = getIntent().getStringExtra(EXTRA_TYPE);
		FBGiftFriendListView mainPanelView = (FBGiftFriendListView) findViewById(R.id.whole_view);
		// The string from the intent is turned back into a GiftType with Utility.GiftType.get, the
		// reverse of the type.getCode() call used when starting.
		mainPanelView.setTypeAndCode(Utility.GiftType.get(giftType), giftCode);
		mainPanelView.setOnCloseListener(this);
	}

	@Override
	public void onClose() {
		finish();
	}
	
	public static void startActivity(Context context, Utility.GiftType type, int code) {
		Intent intent = new Intent(context, FBGiftFriendListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_TYPE, type.getCode());
        GameHelper.getContext().startActivity(intent);
	}
}
