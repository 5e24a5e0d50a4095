/*
 * Keeps one shared instance that builds three share-related dialogs up front and stores them in a
 * map keyed by SimpleDialogKey. Callers look dialogs up by key. draw and dispatchTouchEvent walk
 * the map and act only on dialogs whose isShowing() is true. Because the map is a HashMap, the
 * order in which several showing dialogs are drawn is not defined.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.HashMap;

/**
 * 弹出框的控制，包括对话框数据的管理，绘制和触屏响应等。
 * 
 */
public class EPMSimpleDialogController {

	/**
	 * 提示框的 key 值
	 * 
	 */
	public static enum SimpleDialogKey {
		/**
		 * 引导用户分享应用
		 */
		KEY_SHARE_ENTRANCE_APP,

		/**
		 * 引导用户分享场景
		 */
		KEY_SHARE_ENTRANCE_SCENE,

		/**
		 * 提醒用户检查分享是否成功
		 */
		KEY_SHARE_CALLBACK_CHECK
	}

	/**
	 * 控制器的单例
	 */
	private static EPMSimpleDialogController controller;

	/**
	 * 分享按钮抬起和按下的图片
	 */
	private final static int buttonIconIds[] = { R.raw.epm_dialog_button_share_up, R.raw.epm_dialog_button_share_down };

	/**
	 * 管理各种类型对话框的字典
	 */
	private HashMap<SimpleDialogKey, EPMSimpleDialog> dialogs;

	/**
	 * 构造函数
	 */
	private EPMSimpleDialogController() {
		// The map must exist before initDialogs runs, because initDialogs stores each built dialog
		// through putDialog.
		dialogs = new HashMap<SimpleDialogKey, EPMSimpleDialog>();
		initDialogs();
	}

	/**
	 * 获得单例
	 * 
	 * @return 单例对象
	 */
	public synchronized static EPMSimpleDialogController getInstance() {
		// Creation is lazy and happens under the class lock, so the first caller pays for building
		// all three dialogs and later callers share the same map.
		if (controller == null) {
			controller = new EPMSimpleDialogController();
		}
		return controller;
	}

	/**
	 * 是否有对话框被显示
	 * 
	 * @return 是或否
	 */
	public boolean hasVisibleDialog() {
		// Returns false when the map is empty or when no stored dialog reports isShowing().
		for (EPMSimpleDialog dialog : dialogs.values()) {
			if (dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 从字典中获得对话框
	 * 
	 * @param key
	 *            字典的 key 值
	 * @return 对话框
	 */
	public EPMSimpleDialog getDialog(SimpleDialogKey key) {
		return dialogs.get(key);
	}

	/**
	 * 把对话框放到控制字典中去
	 * 
	 * @param key
	 *            字典的 key 值
	 * @param dialog
	 *            对话框
	 */
	public void putDialog(SimpleDialogKey key, EPMSimpleDialog dialog) {
		// A null dialog is ignored, so any earlier entry for that key stays in place; a non-null
		// dialog for an existing key replaces it.
		if (dialog != null) {
			dialogs.put(key, dialog);
		}
	}

	/**
	 * 绘制
	 * 
	 * @param camera
	 *            camera 对象
	 * @param matrix
	 *            matrix 对象
	 * @param canvas
	 *            canvas 对象
	 * @param paint
	 *            paint 对象
	 */
	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		// Dialogs that are not showing are skipped, so hiding a dialog is enough to leave it out
		// of the frame.
		for (EPMSimpleDialog dialog : dialogs.values()) {
			if (dialog.isShowing()) {
				dialog.draw(camera, matrix, canvas, paint);
			}
		}
	}

	/**
	 * 触屏事件响应
	 * 
	 * @param event
	 *            点击事件
	 * @return 是否响应
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handle = false;
		// Only the first showing dialog met in map iteration gets the event. The loop stops there
		// whether or not that dialog consumed it, so a second showing dialog never receives
		// touches.
		for (EPMSimpleDialog dialog : dialogs.values()) {
			if (dialog.isShowing()) {
				handle |= dialog.onTouchEvent(event);
				break;
			}
		}
		return handle;
	}

	/**
	 * 初始化各种对话框
	 */
	private void initDialogs() {

		// One builder instance is reused for all three build() calls.
		EPMSimpleDialog.Builder builder = new EPMSimpleDialog.Builder();

		// 引导用户分享对话框
		EPMSimpleDialog dialog = builder.setSubtitle(R.string.share_entrance_dialog_description1).setThirdText(R.string.share_entrance_dialog_description2)
				.setFourthText(R.string.share_entrance_dialog_description3).setRowTextSize(42).setLeftButtonImages(buttonIconIds)
				.setLeftIcon(R.raw.epm_share_button_icon, EPMSimpleDialog.Gravity.LEFT).setButtonPosition(EPMSimpleDialog.ButtonPosition.BOTTOM_OUTSIDE)
				.setLeftButton(R.string.share_entrance_dialog_button, null).setBottomIcon(R.raw.epm_dialog_share_pululu_cover, EPMSimpleDialog.Gravity.TOP, -50).build();
		putDialog(SimpleDialogKey.KEY_SHARE_ENTRANCE_APP, dialog);

		// 引导用户分享场景
		dialog = builder.setCenterText(R.string.share_callback_dialog_share_title).setCenterIcon(R.raw.epm_share_icon02, EPMSimpleDialog.Gravity.LEFT)
				.setTitle(R.string.share_callback_dialog_share_description1).setSubtitle(R.string.share_callback_dialog_share_description2)
				.setThirdText(R.string.share_callback_dialog_share_description3).setRowTextSize(38).setCenterTextSize(42).setButtonPosition(EPMSimpleDialog.ButtonPosition.BOTTOM_OUTSIDE).setLeftButtonImages(buttonIconIds).setLeftIcon(R.raw.epm_share_button_icon, EPMSimpleDialog.Gravity.LEFT).setLeftButton(R.string.share_callback_dialog_share_button, null).build();
		putDialog(SimpleDialogKey.KEY_SHARE_ENTRANCE_SCENE, dialog);

		// 分享回调，检查是否成功
		dialog = builder.setCenterText(R.string.share_callback_dialog_check_title).setCenterIcon(R.raw.epm_share_icon01, EPMSimpleDialog.Gravity.LEFT)
				.setTitle(R.string.share_callback_dialog_check_description1).setSubtitle(R.string.share_callback_dialog_check_description2)
				.setThirdText(R.string.share_callback_dialog_check_description3).setRowTextSize(38).setCenterTextSize(42).build();
		putDialog(SimpleDialogKey.KEY_SHARE_CALLBACK_CHECK, dialog);

	}

}
