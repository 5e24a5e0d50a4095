/*
 * ViewPager for the award cards that caps its measured size, lets callers disable swiping, and
 * reports selection statistics. Its constructor installs an internal page listener through super.
 * The overridden setOnPageChangeListener only stores the caller's listener, which the internal one
 * forwards to after invalidating the parent. Scroll state changes record the page where a drag
 * began, so a selection that arrives while settling can be reported with a direction. setAdapter
 * must receive an AwardPagerAdapter before any page is selected.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jb.ga0.commerce.util.DrawUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.ResourceIds;

public class AwardViewPager extends ViewPager {
	/**
	 * Swipe switch set through setCanScroll; while false, touches fall through to other views.
	 */
	private boolean canScroll = true;
	/**
	 * 重置是否能滑动处理
	 */
	private boolean scrollLocked = false;

	/**
	 * Last scroll state seen; -1 after a selection or a new touch-down.
	 */
	private int scrollState = -1;

	private int maxWidth;
	
	private int maxHeight;

	private OnPageChangeListener pageChangeListener;
	
	private AwardPagerAdapter awardAdapter;

	public AwardViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOffscreenPageLimit(1);
		DrawUtils.resetDensity(context);
		setPageMargin(DrawUtils.dip2px(0));
        setPageTransformer(true, new AwardPageTransformer());
        maxWidth = getResources().getDimensionPixelOffset(ResourceIds.DimenRes.tokencoin_award_max_width);
        maxHeight = getResources().getDimensionPixelOffset(ResourceIds.DimenRes.tokencoin_award_max_height);
        // Registered through super so that callers of the overridden setter cannot replace this
        // listener.
        super.setOnPageChangeListener(new OnPageChangeListener() {
        	int direction = -1;
        	int lastPosition = -1;
			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
				((ViewGroup) getParent()).invalidate();
				// awardAdapter comes from setAdapter; a selection before any adapter is set would
				// fail here.
				CoinStatistic.reportCardFail(getContext(), "" + awardAdapter.getViewType(position).getStatisticValue());
				// SETTLING at selection means the page was released and slid on by itself.
				// lastPosition was taken when dragging began, -1 if no drag since idle: 1 means backward, 2 forward.
				if (scrollState == ViewPager.SCROLL_STATE_SETTLING && lastPosition >= 0) {
					//惯性滑动到下一档，统计页面查询
					if (position < lastPosition) {
						direction = 1;
					} else {
						direction = 2;
					}
					CoinStatistic.reportCardQuery(getContext(), "" + awardAdapter.getViewType(position).getStatisticValue(), "" + direction);
					direction = -1;
				}
				// Clearing the state stops a later selection without a new state change from being
				// read as a fling.
				scrollState = -1;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(arg0, arg1, arg2);
				}
				((ViewGroup) getParent()).invalidate();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
				((ViewGroup) getParent()).invalidate();
				scrollState = state;
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					lastPosition = -1;
				} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					// Captures the page at drag start for the direction comparison in
					// onPageSelected.
					lastPosition = getCurrentItem();
				} 
			}
		});
	}
	
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int result;
		try {
			result = super.getChildDrawingOrder(childCount, i);
		} catch (Exception e) {
			LogUtils.e("hzw", "c:" + childCount + "  i:" + i);
			e.printStackTrace();
			// On any exception, it falls back to drawing the last child for this slot.
			result = childCount - 1;
		}
		return result;
	}

	public void setCanScroll(boolean canScroll) {
		// Lock wins: while locked, the flag cannot be changed.
		if (scrollLocked) {
			return;
		}
		this.canScroll = canScroll;
	}

	public void setCannotScrollForce(boolean locked) {
		scrollLocked = locked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if (scrollLocked || !canScroll) {
			return false;
		}
		if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
			scrollState = -1;
		}
		// If the superclass throws, the event still counts as consumed.
		boolean result = true;
		try {
			result = super.onTouchEvent(arg0);
		} catch (Throwable ex) {
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if (scrollLocked || !canScroll) {
			return false;
		}
		boolean result = true;
		try {
			result = super.onInterceptTouchEvent(arg0);
		} catch (Throwable ex) {

		}
		return result;
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
	  super.setAdapter(adapter);
	  // Any adapter that is not an AwardPagerAdapter throws ClassCastException here.
	  this.awardAdapter = (AwardPagerAdapter) adapter;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size is capped and the mode is kept. A width of 1200 with a maximum of 1000 is
        // measured as 1000 under the same mode.
        if (widthSize > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        if (heightSize > maxHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
