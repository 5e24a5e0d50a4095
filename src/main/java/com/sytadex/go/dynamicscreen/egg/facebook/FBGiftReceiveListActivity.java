/*
 * Hosts the received-gift panel and finishes when the panel asks to close. When opened with a
 * messageId extra, it reports a "click" event for that message. The static sIsActive flag is true
 * between onStart and onStop.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.core.AdvertisingStatsReporter;
import com.orhanobut.logger.d;

public class FBGiftReceiveListActivity extends Activity implements FBGiftReceiveListView.OnCloseListener {
	/**
	 * Static, so it is shared by all instances and reflects the latest start or stop of any of
	 * them.
	 */
	public static boolean sIsActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fb_gift_receive_list);

		FBGiftReceiveListView mainPanelView = (FBGiftReceiveListView) findViewById(R.id.whole_view);
		mainPanelView.setOnCloseListener(this);
		String messageId = getIntent().getStringExtra("messageId");
		d.a((Object) ("messgeId:"+ messageId));
		// With no messageId extra, no event is reported.
		if(messageId!= null){
			//统计消息被点击的统计量
			AdvertisingStatsReporter.reportAdvertisingEvent(this, messageId , "click");
		}
		
	}

	@Override
	public void onClose() {
		finish();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		sIsActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		sIsActive = false;
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, FBGiftReceiveListActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets the launch work from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GameHelper.getContext().startActivity(intent);
	}
}
