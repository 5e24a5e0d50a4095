/*
 * Callback contract with one method for confirming a dialog and one for cancelling it.
 */
package com.sytadex.go.dynamicscreen.egg;

public interface DialogCallback
{
	void onConfirm();

	void onCancel();
}
