/*
 * Keeps one process-wide, ordered list of EPMCustomDialog instances and drives their drawing and
 * touch handling from the caller's render loop. List order is stacking order: draw walks from
 * first to last, so later dialogs paint over earlier ones, and dispatchTouchEvent walks from last
 * to first, so the topmost visible dialog gets the event. Every read and change of the list
 * happens while holding the list's own lock, so the render and touch paths never see it change
 * mid-iteration. The two create methods inflate content, build a dialog around it and show it.
 */
package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.SpeciesData;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出框管理，用于接管 触摸、绘制
 */
public class DialogManager {
	/**
	 * Stacking order: index 0 is the bottom dialog and the last entry is the top; guarded by
	 * synchronizing on this list.
	 */
	private List<EPMCustomDialog> dialogs = new ArrayList<EPMCustomDialog>();

	private static DialogManager instance;

	private DialogManager() {
	}

	/**
	 * Creates the single instance lazily; the method is synchronized, so concurrent first calls
	 * still produce one instance.
	 */
	public synchronized static DialogManager getInstance() {
		if (null == instance) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * A dialog counts only when its own visibility is VISIBLE and isChildVisible() is true, the
	 * same test that draw and dispatchTouchEvent use.
	 */
	public boolean hasVisibleDialog() {
		boolean result = false;
		synchronized (dialogs) {
			for (EPMCustomDialog dialog : dialogs) {
				if (dialog.getVisibility() == View.VISIBLE && dialog.isChildVisible()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public void draw(Camera camera, Matrix matrix, Canvas canvas, Paint paint) {
		synchronized (dialogs) {
			int count = dialogs.size();
			// Ascending order paints later-added dialogs over earlier ones.
			for (int i = 0; i < count; i++) {
				EPMCustomDialog dialog = dialogs.get(i);
				if (dialog.getVisibility() == View.VISIBLE && dialog.isChildVisible()) {
					dialog.draw(canvas);
				}
			}
		}
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		synchronized (dialogs) {
			boolean dialogConsumer = false;
			int count = dialogs.size();
			// Walks from the top of the stack; the break after the first visible dialog means
			// dialogs beneath never see the event, even when the top one returns false.
			for (int i = count - 1; i >= 0; i--) {
				EPMCustomDialog dialog = dialogs.get(i);
				if (dialog.getVisibility() == View.VISIBLE && dialog.isChildVisible()) {
					dialogConsumer |= dialog.dispatchTouchEvent(event);
					break;
				}
			}
			return dialogConsumer;
		}
	}

	public void addDialog(EPMCustomDialog dialog) {
		if (null != dialog) {
			synchronized (dialogs) {
				// 已存在时移到最上层
				if (dialogs.contains(dialog)) {
					dialogs.remove(dialog);
				}
				dialogs.add(dialog);
			}
		}
	}

	public void removeDialog(EPMCustomDialog dialog) {
		if (null != dialog) {
			synchronized (dialogs) {
				dialogs.remove(dialog);
			}
		}
	}

	/**
	 * Inflates the family-details layout and binds the species data, then wires the dialog's show
	 * and hide events to the view's resume and pause.
	 */
	public EPMCustomDialog createFamilyDetailsDialog(Context context, final SpeciesData speciesDataBean) {
		final EPMPululuFamilyDetails details = (EPMPululuFamilyDetails) LayoutInflater.from(context).inflate(R.layout.epm_pululufamily_details,
				null);
		details.setmSpeciesDataBean(speciesDataBean);

		final EPMCustomDialog dialog = new EPMCustomDialog.Builder(context).setDismissOnTouchOutside(true).setContentView(details)
				.setOnShowListener(new EPMCustomDialog.OnShowListener() {

					@Override
					public void onShow(EPMCustomDialog dialog) {
						details.resume();
					}
				}).setOnHideListener(new EPMCustomDialog.OnHideListener() {

					@Override
					public void onHide(EPMCustomDialog dialog) {
						details.pause();
					}
				}).build();
		// The close callback refers to the built dialog, so it can only be attached after build()
		// returns.
		details.setCallbackClose(new EPMPululuFamilyDetails.CloseCallback() {

			@Override
			public void onClose() {
				dialog.layoutChild();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Builds a text-only dialog in the comic font that is dismissed on outside touches; the close
	 * view's click calls layoutChild on the built dialog, which is why that listener is attached
	 * after build().
	 */
	public EPMCustomDialog createSimpleTextDialog(Context context, String text) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.epm_customdialog_simpletext, null);
		TextView descriptionView = (TextView) contentView.findViewById(R.id.description);
		descriptionView.setText(text);
		descriptionView.setTypeface(GameHelper.comicFont);
		View closeView = contentView.findViewById(R.id.close);
		EPMCustomDialog.Builder builder = new EPMCustomDialog.Builder(context);
		builder.setDismissOnTouchOutside(true).setContentView(contentView);
		final EPMCustomDialog dialog = builder.build();
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.layoutChild();
			}
		});
		dialog.show();
		return dialog;
	}
}
