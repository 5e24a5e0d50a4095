/*
 * Turns GetJar SDK results into messages on the operator's handler. A purchase success sends
 * what=2 with the operator's finalPrice in arg1, and a page close sends what=3 with closeValue in
 * arg1.
 */
package com.sytadex.go.getjar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;

import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;

import java.util.Iterator;

public class GetJarOperator$RewardsReceiver extends ResultReceiver {
	final GetJarOperator operator;

	public GetJarOperator$RewardsReceiver(GetJarOperator operator, Handler handler) {
		super(handler);
		this.operator = operator;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {

		Iterator<String> iterator = resultData.keySet().iterator();

		// Only the first key of the bundle is read; an empty bundle, a null value or any other
		// response type sends nothing.
		if (iterator.hasNext()) {
			Object obj = resultData.get(iterator.next());

			if (obj != null) {

				if (obj instanceof PurchaseSucceededResponse) {
					// 购买成功
					Message msg = new Message();
					msg.arg1 = operator.finalPrice;
					msg.what = 2;
					operator.handler.sendMessage(msg);
				}

				else if (obj instanceof CloseResponse) {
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
