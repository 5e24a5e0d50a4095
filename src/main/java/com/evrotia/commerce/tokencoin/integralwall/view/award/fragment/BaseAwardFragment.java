/*
 * Base for award pages: it keeps one root view across view recreations and keeps track of whether
 * the page is shown to the user. onCreateView hands back the cached root, taken off its previous
 * parent, so subclasses inflate only the first time. Visibility from setUserVisibleHint is
 * combined with onPause and onResume. A call that comes before a view exists is held in a flag and
 * replayed on resume. The hidden page is scaled to 0.94, and the result is passed to the
 * onUserVisibleHint hook. runOnUI posts work to the main thread and drops it once the fragment is
 * no longer valid.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.ga0.commerce.util.thread.CustomThreadExecutorProxy;
import com.evrotia.commerce.tokencoin.integralwall.main.award.IntegralwallAwardView;

public class BaseAwardFragment extends Fragment {
	protected static final String LOG_TAG = "hzw";

	/**
	 * These two flags hold a visibility change that came in while no view existed, or that onPause
	 * took back, until onResume applies it.
	 */
	private boolean mCallInvisibleOnResume = false;
	private boolean mCallVisibleOnResume = false;
	private boolean mIsUserVisible = false;

	private static final int LIFECYCLE_RESUME = 1;
	private static final int LIFECYCLE_PAUSE = 2;

	/**
	 * It is -1 until the first onResume, then takes the resume or pause constant.
	 */
	private int mLifeCycle = -1;
	/**
	 * A shared marker object set as the view tag whenever the scale is applied.
	 */
	private static final Object sTag = new Object();

	protected Context mContext;
	protected Activity mActivity;
	private IntegralwallAwardView mAwardView;
	private View mRootView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is kept so it can be used without holding on to the activity;
		// onDestroy clears both.
		mContext = activity.getApplicationContext();
		mActivity = getActivity();
	}

	public void setAwardView(IntegralwallAwardView awardView) {
		this.mAwardView = awardView;
	}

	public IntegralwallAwardView getAwardView() {
		return mAwardView;
	}

	/**
	 * run {@link Runnable} in UI thread
	 */
	protected void runOnUI(final Runnable runnable) {
		// Validity is checked when the work is posted and again when it runs, because the fragment
		// may lose its view or activity in between.
		if (isFragmentValid()) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (isFragmentValid()) {
						if (null != runnable) {
							runnable.run();
						}
					}
				}
			});
		}
	}

	protected void runOnUI(final Runnable runnable, long delay) {
		if (isFragmentValid()) {
			CustomThreadExecutorProxy.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (isFragmentValid()) {
						if (null != runnable) {
							runnable.run();
						}
					}
				}
			}, delay);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On first creation mRootView is still null, so null is returned and the subclass
		// inflates. Later it returns the cached view, taken off its old parent because a view can
		// have only one parent.
		View rootView = getRootView();
		if (null != rootView) {
			rootView.setScaleX(1f);
			rootView.setScaleY(1f);
			ViewParent viewParent = rootView.getParent();
			if (null != viewParent) {
				((ViewGroup) viewParent).removeView(rootView);
			}
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		// Caches the root here so that later onCreateView calls can return it.
		mRootView = rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i("hzw2", this.toString() + ": onDestroy");
		mAwardView = null;
		mContext = null;
		mActivity = null;
	}

	public Context getApplicationContext() {
		return mContext;
	}

	public View findViewById(int id) {
		return getView() == null ? null : getView().findViewById(id);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getView() == null) {

		}
	}

	public View getRootView() {
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mLifeCycle = LIFECYCLE_RESUME;
		LogUtils.i("hzw2", this.toString() + ": onResume");
		// A change held for later takes priority. With none held, the scale is set again from the
		// last known visibility.
		if (mCallVisibleOnResume) {
			mCallVisibleOnResume = false;
			mIsUserVisible = true;
			onUserVisibleHintInner(true);
		} else if (mCallInvisibleOnResume) {
			mCallInvisibleOnResume = false;
			mIsUserVisible = false;
			onUserVisibleHintInner(false);
		} else if (null != getView()) {
			getView().setTag(sTag);
			if (mIsUserVisible) {
				getView().setScaleX(1f);
				getView().setScaleY(1f);
			} else {
				getView().setScaleX(0.94f);
				getView().setScaleY(0.94f);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A page that was visible reports itself hidden while paused and sets the flag to become
		// visible again on resume.
		mLifeCycle = LIFECYCLE_PAUSE;
		LogUtils.i("hzw2", this.toString() + ": onPause");
		if (mIsUserVisible) {
			mCallVisibleOnResume = true;
			mIsUserVisible = false;
			onUserVisibleHintInner(false);
		} else {
			mCallVisibleOnResume = false;
		}
	}

	private void onUserVisibleHintInner(boolean visibleHint) {
		if (null != getView()) {
			getView().setTag(sTag);
			if (mIsUserVisible) {
				getView().setScaleX(1f);
				getView().setScaleY(1f);
			} else {
				// Skips shrinking while paused, so a page hidden by onPause keeps its current
				// scale.
				if (mLifeCycle != LIFECYCLE_PAUSE) {
					getView().setScaleX(0.94f);
					getView().setScaleY(0.94f);
				}
			}
		}
		onUserVisibleHint(visibleHint);
	}

	protected void onUserVisibleHint(boolean visibleHint) {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The adapter can set the hint before the view exists, so the latest value is held and
		// applied in onResume.
		if (null == getView()) {
			if (isVisibleToUser) {
				mCallVisibleOnResume = true;
				mCallInvisibleOnResume = false;
			} else {
				mCallInvisibleOnResume = true;
				mCallVisibleOnResume = false;
			}
		} else {
			mIsUserVisible = isVisibleToUser;
			onUserVisibleHintInner(isVisibleToUser);
		}
	}

	protected boolean isUserVisible() {
		return mIsUserVisible;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * After onDestroy the context and activity are null, so this stays false from then on.
	 */
	public boolean isFragmentValid() {
		return getView() != null && mContext != null && mActivity != null && isAdded();
	}
}
