/*
 * Forwards GetJar SDK results for consumable purchases to the operator's handler, logging each
 * response's class name first. A purchase success sends what=2 with arg1 left at 0, and a page
 * close sends what=3 with the operator's closeValue in arg1.
 */
package com.sytadex.go.getjar.consumable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Log;

import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;

import java.util.Iterator;

class GetJarConsumableOperator$RewardsReceiver extends ResultReceiver {

	final GetJarConsumableOperator operator;

	public GetJarConsumableOperator$RewardsReceiver(GetJarConsumableOperator operator, Handler handler) {
		super(handler);
		this.operator = operator;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {

		Iterator<String> iterator = resultData.keySet().iterator();

		// Only the first bundle key is examined; an empty bundle, a null value or another response
		// type sends no message.
		if (iterator.hasNext()) {
			Object obj = resultData.get(iterator.next());

			if (obj != null) {
				Log.d("getjar_consume",
						"response is " + obj.getClass().getSimpleName());
				if (obj instanceof PurchaseSucceededResponse) {
					Log.v("getjar_consume", "PurchaseSucceededResponse");
					// 购买成功
					Message msg = new Message();
					msg.what = 2;
					operator.handler.sendMessage(msg);
				} else if (obj instanceof CloseResponse) {
					Log.v("getjar_consume", ">>>>>>>>>>>>>>>CloseResponse");
					// 页面关闭
					Message msg = new Message();
					msg.arg1 = operator.closeValue;
					msg.what = 3;
					operator.handler.sendMessage(msg);
				}
			}
		}
	}
}
