package com.evrotia.commerce.tokencoin.integralshop.dialog;

import android.app.Activity;
import android.app.Dialog;

/**
 * 积分商城对话框的工厂：对话框建在给定的 Activity 上。
 */
public class DialogFactory {
	private Activity activity;

	private DialogFactory(Activity activity) {
		this.activity = activity;
	}

	public static DialogFactory getInstance(Activity activity) {
		return new DialogFactory(activity);
	}

	/**
	 * The dialog is shown at once; callers then fill in its message and buttons.
	 */
	public Dialog createDialog() {
		CoinDialog dialog = new CoinDialog(activity);
		dialog.show();
		return dialog;
	}
}
