package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：数据首尾相接，选中项停在正中，上下各显示若干项。子类用{@link #drawItem}画出每一项。
 * <br>可以拖动选择，也可以用{@link #autoScrollToPosition}自动滚到指定项；停下时回调选中监听。
 */
public abstract class ScrollPickerView<T> extends View {
	private List<T> data = new ArrayList<T>();
	private int selected = 0;
	private int visibleItemCount = 3;
	private int itemHeight = 0;
	/**
	 * How far the items are moved from their resting place, kept within one item height. A
	 * positive value moves them down, so the item above comes toward the middle.
	 */
	private float moveLength = 0;
	private boolean disallowTouch = false;
	private OnItemSelectedListener listener;

	private ValueAnimator scrollAnimator;
	private boolean canInterceptScroll = true;
	private int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging = false;

	public ScrollPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 画出一项
	 *
	 * @param data       数据
	 * @param position   该项在数据中的序号
	 * @param relative   相对选中项的位置，0为选中项，负数在上，正数在下
	 * @param moveLength 当前的滚动偏移
	 * @param top        该项的顶部坐标
	 */
	public abstract void drawItem(Canvas canvas, List<T> data, int position, int relative, float moveLength, float top);

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemHeight = h / visibleItemCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data.size() == 0 || itemHeight <= 0) {
			return;
		}
		// One extra item above and below fills the gap a partly scrolled picker leaves at its edges.
		int half = visibleItemCount / 2;
		for (int i = -half - 1; i <= half + 1; i++) {
			float top = (half + i) * itemHeight + moveLength;
			drawItem(canvas, data, wrap(selected + i), i, moveLength, top);
		}
	}

	public void setData(List<T> data) {
		this.data = data == null ? new ArrayList<T>() : data;
		if (selected >= this.data.size()) {
			selected = 0;
		}
		invalidate();
	}

	/**
	 * Moves straight to the item and tells the listener.
	 */
	public void setSelectedPosition(int position) {
		if (position < 0 || position >= data.size()) {
			return;
		}
		stopScroll();
		selected = position;
		moveLength = 0;
		invalidate();
		notifySelected();
	}

	public int getSelectedPostion() {
		return selected;
	}

	public T getSelectedItem() {
		return data.size() == 0 ? null : data.get(selected);
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setVisibleItemCount(int count) {
		visibleItemCount = count;
		itemHeight = getHeight() / visibleItemCount;
		invalidate();
	}

	/**
	 * With touch disallowed the picker only moves by code; a tap is still a click.
	 */
	public void setDisallowTouch(boolean disallowTouch) {
		this.disallowTouch = disallowTouch;
	}

	public void setOnSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Scrolls down onto the item, passing every item a few times on the way; the more time given,
	 * the more laps. Example: 3 items, from 2 to 0, 3000 ms: 2 steps plus 6 laps, 20 items.
	 */
	public void autoScrollToPosition(int toPosition, int duration) {
		if (data.size() == 0) {
			return;
		}
		int steps = wrap(selected - toPosition) + data.size() * (1 + duration / 500);
		if (itemHeight <= 0) {
			// Not laid out yet: nothing can be seen moving, so the picker only takes the item when
			// the time is up.
			selected = wrap(toPosition);
			steps = 0;
		}
		autoScroll(steps * itemHeight, duration, new DecelerateInterpolator(), false);
	}

	/**
	 * Scrolls the items by distance pixels (positive moves them down) over the duration, then
	 * settles on the item in the middle and tells the listener. With canIntercept a touch stops it.
	 */
	public void autoScroll(int distance, int duration, Interpolator interpolator, boolean canIntercept) {
		stopScroll();
		canInterceptScroll = canIntercept;
		final ValueAnimator animator = ValueAnimator.ofInt(0, distance);
		animator.setDuration(duration);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private int lastValue = 0;

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				move(value - lastValue);
				lastValue = value;
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (scrollAnimator == animator) {
					scrollAnimator = null;
				}
				// A scroll stopped by another one or by a touch selects nothing.
				if (!cancelled) {
					settle();
				}
			}
		});
		scrollAnimator = animator;
		animator.start();
	}

	/**
	 * Stops a running scroll where it is; nothing is selected and the listener is not told.
	 */
	public void stopAutoScroll() {
		stopScroll();
	}

	private void stopScroll() {
		if (scrollAnimator != null) {
			ValueAnimator animator = scrollAnimator;
			scrollAnimator = null;
			animator.cancel();
		}
	}

	private void move(float dy) {
		if (itemHeight <= 0 || data.size() == 0) {
			return;
		}
		moveLength += dy;
		while (moveLength >= itemHeight) {
			moveLength -= itemHeight;
			selected = wrap(selected - 1);
		}
		while (moveLength <= -itemHeight) {
			moveLength += itemHeight;
			selected = wrap(selected + 1);
		}
		invalidate();
	}

	/**
	 * Rounds to the nearest item. Example: 100 px items moved down by 60 px: the item above.
	 */
	private void settle() {
		if (moveLength >= itemHeight / 2f) {
			selected = wrap(selected - 1);
		} else if (moveLength <= -itemHeight / 2f) {
			selected = wrap(selected + 1);
		}
		moveLength = 0;
		invalidate();
		notifySelected();
	}

	private void notifySelected() {
		if (listener != null) {
			listener.onItemSelected(this, selected);
		}
	}

	private int wrap(int position) {
		int size = data.size();
		return size == 0 ? 0 : ((position % size) + size) % size;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (disallowTouch) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (scrollAnimator != null) {
					if (!canInterceptScroll) {
						return true;
					}
					stopScroll();
				}
				downY = lastY = event.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (scrollAnimator != null) {
					return true;
				}
				if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					move(event.getY() - lastY);
				}
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scrollAnimator != null) {
					return true;
				}
				if (dragging) {
					// Slides the rest of the way to the nearest item.
					float distance;
					if (moveLength >= itemHeight / 2f) {
						distance = itemHeight - moveLength;
					} else if (moveLength <= -itemHeight / 2f) {
						distance = -itemHeight - moveLength;
					} else {
						distance = -moveLength;
					}
					autoScroll((int) distance, 150, new DecelerateInterpolator(), true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					performClick();
				}
				dragging = false;
				return true;
			default:
				return true;
		}
	}

	public interface OnItemSelectedListener {
		void onItemSelected(ScrollPickerView scrollPickerView, int position);
	}
}
