/*
 * Opens the Facebook share screen through FacebookHomeActivity.startActivityShare, either at once
 * or after the user confirms in a dialog. Each path passes the GameHelper context, an optional
 * GameSceneEntry and the caller's ShareFragment.ICallback on to that activity. The preset dialogs
 * are fetched from EPMSimpleDialogController by key. When the controller returns null, nothing is
 * shown and the share never starts.
 */
package com.sytadex.go.dynamicscreen.egg.facebook;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.sytadex.go.dynamicscreen.egg.EPMCustomDialog;
import com.sytadex.go.dynamicscreen.egg.EPMCustomDialogShareEntrance;
import com.sytadex.go.dynamicscreen.egg.EPMSimpleDialog;
import com.sytadex.go.dynamicscreen.egg.EPMSimpleDialogController;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.R;

/**
 * 此类用于展示分享界面
 * 
 */
public class FBShareConductor {
	
	/**
	 * 立即拉起分享
	 */
	public static void shareImmediately(ShareFragment.ICallback shareCallback, GameSceneEntry entry) {
		// No dialog is involved: the share activity starts straight away with the given entry,
		// which may be null.
		FacebookHomeActivity.startActivityShare(GameHelper.getContext(), entry, shareCallback);
	}

	/**
	 * 展示分享要宠物的提示框
	 * 
	 * @param shareCallback
	 *            分享的回调
	 */
	public static void sharePululu(final ShareFragment.ICallback shareCallback) {
		// The click starts the share with no scene, whatever button type the dialog reports.
		final EPMSimpleDialog.ClickListener clickListener = new EPMSimpleDialog.ClickListener() {
			@Override
			public void onClick(EPMSimpleDialog epmSimpleDialog, int type) {
				FacebookHomeActivity.startActivityShare(GameHelper.getContext(), null, shareCallback);
			}
		};
		EPMSimpleDialog dialog = EPMSimpleDialogController.getInstance().getDialog(EPMSimpleDialogController.SimpleDialogKey.KEY_SHARE_ENTRANCE_APP);
		if (dialog != null) {
			dialog.setClickListener(clickListener);
			dialog.show();
		}
	}
	
	/**
	 * 打开自定义入口的，让用户点一次分享即进入分享界面；
	 */
	public static void sharePululuOnce(final ShareFragment.ICallback shareCallback) {

		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FacebookHomeActivity.startActivityShare(GameHelper.getContext(), null, shareCallback);
			}
		};

		// The root of this layout must be an EPMCustomDialogShareEntrance, or the cast throws.
		EPMCustomDialogShareEntrance customDialogShareEntrance =
				(EPMCustomDialogShareEntrance) LayoutInflater.from(GameHelper.getContext()).inflate(R.layout.epm_customdialog_fb_share_entrance, null);
		customDialogShareEntrance.setShareButtonOnClicklistener(clickListener);

		EPMCustomDialog.Builder builder = new EPMCustomDialog.Builder(GameHelper.getContext());
		builder.setDismissOnTouchOutside(true)
				.setContentView(customDialogShareEntrance);
		// The close listener is attached after build because it needs this dialog instance, which
		// it re-lays out through layoutChild when the entrance view reports a close.
		final EPMCustomDialog dialog = builder.build();
		customDialogShareEntrance.setCallbackClose(new EPMCustomDialogShareEntrance.CloseListener() {
			@Override
			public void onClose() {
				dialog.layoutChild();
			}
		});
		dialog.show();
	}

	public static void shareGameScene(final GameSceneEntry scene, final ShareFragment.ICallback callback) {
		// A null scene shows nothing and leaves the callback uncalled.
		if (scene != null) {
			final EPMSimpleDialog.ClickListener shareClickListener = new EPMSimpleDialog.ClickListener() {
				@Override
				public void onClick(EPMSimpleDialog epmSimpleDialog, int type) {
					FacebookHomeActivity.startActivityShare(GameHelper.getContext(), scene, callback);
				}
			};

			EPMSimpleDialog dialog = EPMSimpleDialogController.getInstance().getDialog(EPMSimpleDialogController.SimpleDialogKey.KEY_SHARE_ENTRANCE_SCENE);
			if (dialog != null) {
				// A null or empty scene name is passed to the description as an empty string.
				dialog.setMessage(R.string.share_callback_dialog_share_description1, TextUtils.isEmpty(scene.getName()) ? "" : scene.getName());

				dialog.setClickListener(shareClickListener);
				dialog.show();
			}
		}
	}
	
	public static void showDialogCheckGameScene(GameSceneEntry scene) {
		// This dialog only sets a message and shows; no click listener is set here, so it starts
		// no share.
		EPMSimpleDialog dialog = EPMSimpleDialogController.getInstance().getDialog(EPMSimpleDialogController.SimpleDialogKey.KEY_SHARE_CALLBACK_CHECK);
		if (dialog != null) {
			dialog.setMessage(R.string.share_callback_dialog_check_description1, TextUtils.isEmpty(scene.getName()) ? "" : scene.getName());
			dialog.show();
		}
	}
}
