package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytadex.go.dynamicscreen.egg.expandpet.PetBitmapProvider;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.ServerDataHelper;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.SpeciesData;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The family tab of the status page: a grid of the species the server data offers. Species the
 * pet has obtained (merged or received) are shown bright and open their details card
 * (DialogManager.createFamilyDetailsDialog); the others are dimmed.
 */
public class EPMPululuFamilyMain extends FrameLayout {

	/** Broadcast that makes the family grid read its data again (sendRefreshBroadcast). */
	public static final String ACTION_REFRESH = "com.sytadex.go.dynamicscreen.egg.EPMPululuFamilyMain.ACTION_REFRESH";

	/**
	 * What a species card can show: not obtained, or obtained with its downloaded pack (dex
	 * images and animation) missing in whole or in part, or complete.
	 */
	public enum PululuStatus {
		STATUS_UNSYNTHETIZED,
		STATUS_SYNTHETIZED_SOURCE_ALL_MISSED,
		STATUS_SYNTHETIZED_SOURCE_ANIM_MISSED,
		STATUS_SYNTHETIZED
	}

	/**
	 * Obtained species carry a true SpeciesPreferences flag under their id. The animation pack is
	 * ready when ServerDataHelper.isSourceReady says so (always for the built-in 1 and 2); the
	 * dex images are there when the species is available in the server data.
	 */
	public static PululuStatus getCardStatus(SpeciesData speciesData) {
		Context context = GameHelper.getContext();
		if (!new SpeciesPreferences(context).getBoolean(String.valueOf(speciesData.id), false)) {
			return PululuStatus.STATUS_UNSYNTHETIZED;
		}
		if (ServerDataHelper.isSourceReady(context, speciesData.id)) {
			return PululuStatus.STATUS_SYNTHETIZED;
		}
		return speciesData.available ? PululuStatus.STATUS_SYNTHETIZED_SOURCE_ANIM_MISSED
				: PululuStatus.STATUS_SYNTHETIZED_SOURCE_ALL_MISSED;
	}

	public static void sendRefreshBroadcast(Context context) {
		context.sendBroadcast(new Intent(ACTION_REFRESH));
	}

	private List<SpeciesData> species = new ArrayList<SpeciesData>();
	private SpeciesAdapter adapter = new SpeciesAdapter();

	public EPMPululuFamilyMain(Context context) {
		super(context);
		GridView grid = new GridView(context);
		grid.setNumColumns(4);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpeciesData data = species.get(position);
				if (getCardStatus(data) != PululuStatus.STATUS_UNSYNTHETIZED) {
					ServerDataHelper.clearSpeciesNew(getContext(), data.id);
					data.isNew = false;
					DialogManager.getInstance().createFamilyDetailsDialog(getContext(), data);
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Reads the species list again from the server data cache.
	 */
	public void refresh() {
		species = ServerDataHelper.getAvailableSpecies(getContext());
		adapter.notifyDataSetChanged();
	}

	private class SpeciesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return species.size();
		}

		@Override
		public Object getItem(int position) {
			return species.get(position);
		}

		@Override
		public long getItemId(int position) {
			return species.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpeciesData data = species.get(position);
			View card = fillCard(getContext(), convertView, PetBitmapProvider.getInstance().getPetMergeCircle(data.id), data.ot);
			card.setAlpha(getCardStatus(data) == PululuStatus.STATUS_UNSYNTHETIZED ? 0.4f : 1.0f);
			return card;
		}
	}

	/**
	 * A card of the status page's grids (this family tab, EPMPropsViewRoot's props tab): an icon over a label. The
	 * card the grid hands back for reuse is filled again; without one, a new card is made.
	 */
	static View fillCard(Context context, View convertView, Bitmap icon, CharSequence label) {
		LinearLayout card = (LinearLayout) convertView;
		if (card == null) {
			card = new LinearLayout(context);
			card.setOrientation(LinearLayout.VERTICAL);
			card.setGravity(Gravity.CENTER_HORIZONTAL);
			card.addView(new ImageView(context));
			TextView name = new TextView(context);
			name.setTypeface(GameHelper.comicFont);
			name.setGravity(Gravity.CENTER);
			// One line, its text made smaller where a long name and its count would not fit the card.
			name.setMaxLines(1);
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(name, 8, 14, 1, TypedValue.COMPLEX_UNIT_SP);
			card.addView(name);
		}
		((ImageView) card.getChildAt(0)).setImageBitmap(icon);
		((TextView) card.getChildAt(1)).setText(label);
		return card;
	}
}
