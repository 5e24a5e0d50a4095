package com.sytadex.go.dynamicscreen.egg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.view.View;

import com.sytadex.go.dynamicscreen.egg.widget.EPMViewRoot;

/**
 * Holds the family grid (EPMPululuFamilyMain) on the pet screen's surface, in the panel area of
 * the status page. show() reads the data again and shows it; layoutChild() hides it. A refresh
 * broadcast (EPMPululuFamilyMain.sendRefreshBroadcast) reloads the grid while it is shown.
 */
public class EPMPululuFamilyViewRoot extends EPMViewRoot {
	/** Panel area in design units (x 10%..90%, y 29%..63% of the design size). */
	private static final float[] AREA_RATIO = { 0.1f, 0.29f, 0.9f, 0.63f };

	// Assigned in getUniqueChild, which the base constructor calls, so it has no initializer.
	private EPMPululuFamilyMain familyMain;
	private BroadcastReceiver refreshReceiver;
	private boolean receiverRegistered;

	public EPMPululuFamilyViewRoot(Context context, View host) {
		super(context, host);
		setVisibility(GONE);
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (getVisibility() == VISIBLE) {
					familyMain.refresh();
				}
			}
		};
	}

	@Override
	protected void computeHitRect(Rect rect) {
		rect.set((int) (GameHelper.designWidth * AREA_RATIO[0] * GameHelper.uniformScale),
				(int) (GameHelper.designHeight * AREA_RATIO[1] * GameHelper.uniformScale),
				(int) (GameHelper.designWidth * AREA_RATIO[2] * GameHelper.uniformScale),
				(int) (GameHelper.designHeight * AREA_RATIO[3] * GameHelper.uniformScale));
	}

	@Override
	protected View getUniqueChild() {
		familyMain = new EPMPululuFamilyMain(getContext());
		return familyMain;
	}

	public void show() {
		familyMain.refresh();
		setVisibility(VISIBLE);
		if (!receiverRegistered) {
			GameHelper.getContext().registerReceiver(refreshReceiver, new IntentFilter(EPMPululuFamilyMain.ACTION_REFRESH));
			receiverRegistered = true;
		}
	}

	public void layoutChild() {
		setVisibility(GONE);
		if (receiverRegistered) {
			GameHelper.getContext().unregisterReceiver(refreshReceiver);
			receiverRegistered = false;
		}
	}
}
