/*
 * Feeds a list of recommended-app beans to an AdapterView, one item view per row. setItems copies
 * the given list and asks for a refresh. getView reuses a recycled row when it is already an
 * AwardDownloadAdListItemView, otherwise inflates the row layout, then binds the bean together
 * with a one-based rank.
 */
package com.evrotia.commerce.tokencoin.integralwall.main.award;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分墙的应用推荐列表，每行一个 AwardDownloadAdListItemView；行的位置从1算起。
 */
public class AwardDownloadAdapter extends BaseAdapter {
	private Context context;
	private List<AppAdDataBean> items = new ArrayList<AppAdDataBean>();

	public AwardDownloadAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<AppAdDataBean> items) {
		// Copying means later changes to the caller's list reach the adapter only through another
		// setItems call; a null list makes the ArrayList constructor throw.
		this.items = new ArrayList<AppAdDataBean>(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AppAdDataBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AwardDownloadAdListItemView view;
		// instanceof is also false for a null convertView, so the first rows are always inflated.
		if (convertView instanceof AwardDownloadAdListItemView) {
			view = (AwardDownloadAdListItemView) convertView;
		} else {
			view = (AwardDownloadAdListItemView) LayoutInflater.from(context)
					.inflate(R.layout.tokencoin_award_download_list_item, parent, false);
		}
		// The rank is one-based: position 0 is shown as row 1.
		view.bind(items.get(position), position + 1);
		return view;
	}
}
