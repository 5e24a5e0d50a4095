/*
 * Shows a titleless confirmation dialog with a message and two buttons; each button's listener is
 * wrapped in DismissListener, so the dialog closes before any caller's action runs. The setters
 * return the dialog itself so calls can be chained.
 */
package com.evrotia.commerce.tokencoin.integralshop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrotia.commerce.tokencoin.integralshop.IntegralShopResourceIds;

/**
 * 积分商城的确认对话框：一段消息，确认和取消两个按钮，点哪个都先关闭对话框。
 */
public class CoinDialog extends Dialog {
	private TextView messageView;
	private TextView confirmButton;
	private TextView cancelButton;

	public CoinDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(IntegralShopResourceIds.LayoutIds.tonkencoin_integralshop_dialog);
		messageView = (TextView) findViewById(IntegralShopResourceIds.ViewIds.integralshop_dialog_msg1);
		confirmButton = (TextView) findViewById(IntegralShopResourceIds.ViewIds.integralshop_dialog_enter);
		cancelButton = (TextView) findViewById(IntegralShopResourceIds.ViewIds.integralshop_dialog_cancel);
		// Default listeners make both buttons close the dialog even if no setter is ever called.
		confirmButton.setOnClickListener(new DismissListener(null));
		cancelButton.setOnClickListener(new DismissListener(null));
	}

	public CoinDialog setMessage(CharSequence message) {
		messageView.setText(message);
		return this;
	}

	/**
	 * A null text keeps the button's own label.
	 */
	public CoinDialog setConfirmButton(View.OnClickListener listener, String text) {
		if (text != null) {
			confirmButton.setText(text);
		}
		// Replaces the previous listener, so only the latest one runs; the wrapper still dismisses
		// first.
		confirmButton.setOnClickListener(new DismissListener(listener));
		return this;
	}

	public CoinDialog setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(new DismissListener(listener));
		return this;
	}

	/**
	 * An inner class so onClick can call the enclosing dialog's dismiss; a null listener means
	 * dismiss only.
	 */
	private class DismissListener implements View.OnClickListener {
		private View.OnClickListener listener;

		DismissListener(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(View v) {
			dismiss();
			if (listener != null) {
				listener.onClick(v);
			}
		}
	}
}
