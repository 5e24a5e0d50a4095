/*
 * Turns each pager page into a fragment tagged by the container id and the item id, so a page that
 * comes back finds its old fragment by tag instead of building a new one. Every add, attach and
 * detach asked for during one pager update goes into a single transaction, which is opened on
 * first need and committed in finishUpdate. setPrimaryItem keeps the menu and user-visible hint
 * switched on for the current page only. Adapter state is not saved, so fragments are found again
 * only through their tags in the fragment manager.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;

public abstract class AbstractFragmentPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	/**
	 * Opened lazily by instantiateItem or destroyItem and reset to null once finishUpdate commits
	 * it.
	 */
	private FragmentTransaction curTransaction = null;
	private Fragment currentPrimary = null;
	/**
	 * Holds fragments that instantiateItem found by tag while still attached; destroyItem checks
	 * this set.
	 */
	private HashSet<Fragment> detachedFragments = new HashSet<Fragment>();
	public AbstractFragmentPagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}

		final long itemId = getItemId(position);

		// Do we already have this fragment?
		String name = makeFragmentName(container.getId(), itemId);
		// A fragment from an earlier update cycle carries the same tag, so it is reused rather
		// than built again through getItem.
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			if (!fragment.isDetached()) {
				// The fragment is already attached, so no attach is queued; it is recorded here so
				// that destroyItem re-attaches it right after detaching it.
				detachedFragments.add(fragment);
			} else {
				curTransaction.attach(fragment);
			}
		} else {
			fragment = getItem(position);
			curTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
		}
		
		// Fresh or reused pages start hidden; only setPrimaryItem turns the hint on, and only for
		// the page it is given.
		if (fragment != this.currentPrimary) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		
		// Detaching keeps the fragment in the manager under its tag, so a later instantiateItem
		// can attach it again. For a recorded fragment, the detach and the attach sit in the same
		// transaction, so it ends up attached, and the record is dropped.
		curTransaction.detach((Fragment) object);
		if(detachedFragments.contains(object)) {
			detachedFragments.remove(object);
			curTransaction.attach((Fragment) object);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// Same page again: the flags are already set, so nothing is re-sent.
		if (fragment != currentPrimary) {
			if (currentPrimary != null) {
				currentPrimary.setMenuVisibility(false);
				currentPrimary.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentPrimary = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			// commitAllowingStateLoss does not throw if the activity state was already saved, and
			// executePendingTransactions applies the queued operations now instead of later on the
			// main thread.
			curTransaction.commitAllowingStateLoss();
			curTransaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		// No adapter state is kept, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Return a unique identifier for the item at the given position.
	 * 
	 * <p>The default implementation returns the given position. Subclasses should override this method if the positions
	 * of items can change.</p>
	 * 
	 * @param position Position within this adapter
	 * @return Unique identifier for the item at position 每个item的id
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a tag such as "android:switcher:5:3" for container id 5 and item id 3; the same pair
	 * always yields the same tag.
	 */
	private static String makeFragmentName(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}
}
