package com.sytadex.go.dynamicscreen.egg;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.sytadex.go.dynamicscreen.egg.expandpet.PetBitmapProvider;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.PropCache;
import com.sytadex.go.dynamicscreen.egg.expandpet.serverdata.PropData;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.widget.EPMViewRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * The props tab of the status page, on the pet screen's surface: a grid of the props the pet owns
 * (the counts EggPreferences keeps under each prop's id) with their counts. Tapping one shows its
 * description (DialogManager.createSimpleTextDialog). show() reads the data again and shows the
 * grid; layoutChild() hides it.
 */
public class EPMPropsViewRoot extends EPMViewRoot {
	/** Panel area in design units, as the family tab's. */
	private static final float[] AREA_RATIO = { 0.1f, 0.29f, 0.9f, 0.63f };

	// Assigned in getUniqueChild, which the base constructor calls, so they have no initializer.
	private List<PropData> props;
	private BaseAdapter adapter;

	public EPMPropsViewRoot(Context context, View host) {
		super(context, host);
		setVisibility(GONE);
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
		props = new ArrayList<PropData>();
		adapter = new PropsAdapter();
		GridView grid = new GridView(getContext());
		grid.setNumColumns(4);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PropData prop = props.get(position);
				String text = TextUtils.isEmpty(prop.description) ? prop.name : prop.description;
				DialogManager.getInstance().createSimpleTextDialog(getContext(), text);
			}
		});
		grid.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return grid;
	}

	public void show() {
		EggPreferences prefs = new EggPreferences(GameHelper.getContext());
		props.clear();
		for (PropData prop : PropCache.getProps(GameHelper.getContext())) {
			if (prefs.getInt("" + prop.id, 0) > 0) {
				props.add(prop);
			}
		}
		adapter.notifyDataSetChanged();
		setVisibility(VISIBLE);
	}

	public void layoutChild() {
		setVisibility(GONE);
	}

	private class PropsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return props.size();
		}

		@Override
		public Object getItem(int position) {
			return props.get(position);
		}

		@Override
		public long getItemId(int position) {
			return props.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PropData prop = props.get(position);
			int count = new EggPreferences(GameHelper.getContext()).getInt("" + prop.id, 0);
			return EPMPululuFamilyMain.fillCard(getContext(), convertView,
					PetBitmapProvider.getInstance().getItemMergeCircle(prop.id), prop.name + " x" + count);
		}
	}
}
