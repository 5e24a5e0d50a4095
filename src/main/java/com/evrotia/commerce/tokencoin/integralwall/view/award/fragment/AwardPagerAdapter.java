/*
 * Feeds a looping award pager. The page count is the number of view types times 10000, and each
 * pager position is folded back onto the type list with a modulo. Because instantiateItem passes
 * the folded position to the base class, getItemId and getItem both see the real index. Pages that
 * are a multiple of the list size apart therefore share one tagged fragment. Each new fragment is
 * built from its AwardViewType and handed the shared award view.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.integralwall.AwardViewType;
import com.evrotia.commerce.tokencoin.integralwall.main.award.IntegralwallAwardView;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AwardPagerAdapter extends AbstractFragmentPagerAdapter {
	private IntegralwallAwardView awardView;
	private CopyOnWriteArrayList<AwardViewType> viewTypes;

	public AwardPagerAdapter(FragmentActivity activity, FragmentManager fm, IntegralwallAwardView awardView,
			CopyOnWriteArrayList<AwardViewType> viewTypes) {
		super(fm);
		this.viewTypes = viewTypes;
		this.awardView = awardView;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Folding first means the tag uses the real index; with 3 types, position 7 becomes 1, the
		// same tag that positions 1 and 4 use.
		return super.instantiateItem(container, getRealPosition(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reports every page as changed, so notifyDataSetChanged makes the pager destroy and
		// rebuild its pages.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// Gives a large virtual range so the user can scroll a long way in either direction; 2
		// types give 20000 positions.
		return viewTypes.size() * 10000;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Fragment getItem(int position) {
		// Receives the folded index from instantiateItem, so it always stays within the list.
		return createFragment(viewTypes.get(position));
	}
	
	private BaseAwardFragment createFragment(AwardViewType type) {
		BaseAwardFragment fragment = null;
		switch (type) {
		case SLOT_MACHINE:
			fragment = new SlotMachineFragment();
			break;

		case SIGN_IN:
			fragment = new SignInFragment();
			break;

		case VIDEO:
			fragment = new AwardVideoFragment();
			break;
		case APP_DOWNLOAD:
			fragment = new AppDownloadFragment();
			break;
			
		case GABBLE_GAME:
			fragment = new GambleGameFragment();
			break;

		default:
			LogUtils.e("tokencoin", "not found!");
			break;
		}
		// Every fragment gets the same award view before it is attached.
		fragment.setAwardView(awardView);
		return fragment;
	}

	public int getRealPosition(int position) {
		return position % viewTypes.size();
	}

	/**
	 * Folds the position before the lookup, so any pager position up to getCount() - 1 maps onto a
	 * type.
	 */
	public AwardViewType getViewType(int position) {
		return viewTypes.get(getRealPosition(position));
	}
}
