/*
 * A FrameLayout that hosts exactly one child and behaves like a plain view drawn by a parent it is
 * never added to. Subclasses supply the child and a hit rectangle, and init copies that rectangle
 * into left, top, right and bottom. It then borrows an AttachInfo, either cached or taken from the
 * parent, and dispatches an attach by reflection. After that it measures and lays itself out
 * synchronously. Bit 0x20 of flags gates both drawing and touch and is set only after a completed
 * layout.
 */
package com.sytadex.go.dynamicscreen.egg.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sytadex.go.dynamicscreen.egg.GameHelper;

import java.lang.reflect.Method;

/**
 * 用来当作真正的viewgroup，做了一些遮掩操作，让看起来像一个view。<br>
 * 
 */
abstract public class EPMViewRoot extends FrameLayout {

	private int widthSpec, heightSpec;
	protected Context context;
	protected Rect hitRect;
	protected int left, top, width, height, right, bottom;
	private Object attachInfo;
	private View uniqueChild;
	private boolean layoutPending;
	private boolean attached;
	private View parent;
	private int flags;

	/**
	 * Parent must be non-null. Because init runs here, computeHitRect and getUniqueChild are
	 * called before any subclass constructor body has set its fields.
	 */
	protected EPMViewRoot(Context context, View parent) {
		super(context, null, -1);
		this.context = context;
		this.parent = parent;

		if (parent == null) {
			// not allowed
			throw new RuntimeException("parent view must not be null!");
		} else {
			init();
		}

	}
	
	protected void init() {
		/*
		 * 初始化flags，使得一开始绘制和触屏处理不放行。
		 */
		this.flags &= ~0x00000020;

		this.uniqueChild = getUniqueChild();
		this.hitRect = new Rect();
		computeHitRect(hitRect);
		if (hitRect == null) {
			// not allowed
			throw new RuntimeException("getHitRectf return null!");
		}
		/*
		 * must have a child.
		 */
		if (this.uniqueChild == null) {
			// Without a child nothing is attached or laid out, so the gate bit stays clear and the
			// root neither draws nor takes touches.
			Log.e("EPMViewRoot", "the unique child must not be null!");
		} else {
			addView(this.uniqueChild);
			this.left = hitRect.left;
			this.top = hitRect.top;
			this.right = hitRect.right;
			this.bottom = hitRect.bottom;

			// Example: a hit rect of (10, 20, 110, 70) gives width 100 and height 50, which become
			// AT_MOST limits for measuring.
			this.width = right - left;
			this.height = bottom - top;

			if (this.width < 0 || this.height < 0) {
				throw new RuntimeException("illegal rect, width:" + width
						+ ", height:" + height);
			}

			this.widthSpec = MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.AT_MOST);
			this.heightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.AT_MOST);

			this.layoutPending = true;
			attachTo(parent);
		}
	}

	/**
	 * Measures this root with its child, so the layout that follows lays the child out again at its new size even
	 * when this root keeps its bounds (its own requestLayout above marks nothing, hence forceLayout).
	 */
	private void measureChild2() {
		this.forceLayout();
		this.measure(this.widthSpec, this.heightSpec);
	}

	private void layoutChild() {
		this.layout(this.left, this.top, this.right, this.bottom);
	}

	@Override
	public void draw(Canvas canvas) {
		// The canvas is scaled by the inverse of GameHelper.uniformScale and shifted by left and
		// top before children draw, and then it is restored.
		if ((this.flags & 0x00000020) != 0 && getVisibility() == View.VISIBLE) {
			this.updateDrawingTime();
			int sc = canvas.save();
			canvas.scale(1.0f / GameHelper.uniformScale, 1.0f / GameHelper.uniformScale);
			canvas.translate(this.left, this.top);
			super.draw(canvas);
			canvas.restoreToCount(sc);
		}
	}

	private synchronized void updateLayout() {
		// Layout requests are ignored until attachTo sets attached.
		if (attached) {
			// block drawing and touch handling while laying out
			this.flags &= ~0x00000020;
			// The attach dispatch happens only on the first layout, because layoutPending is
			// cleared at the end.
			if (this.layoutPending) {
				this.dispatchAttach();
			}
			this.measureChild2();
			this.layoutChild();
			// drawing and touch handling allowed again
			this.flags |= 0x00000020;
			this.layoutPending = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		/*
		 * 不允许处理invisible view的touch事件。
		 */
		boolean ret = false;
		if ((this.flags & 0x00000020) != 0 && getVisibility() == View.VISIBLE) {
			float originX = event.getX(), originY = event.getY();
			// Coordinates are shifted into the root's own space for the children and then
			// restored, so whoever dispatched the event sees it unchanged.
			event.setLocation(originX - left, originY - top);
			ret = super.dispatchTouchEvent(event);
			event.setLocation(originX, originY);
		}
		return ret;
	}

	@Override
	public void requestLayout() {
		// A layout request lays out at once instead of scheduling a traversal. It must come on the
		// main thread, or checkMainThread throws.
		checkMainThread();
		this.updateLayout();
	}

	public boolean isChildVisible() {
		// Precondition: a child was supplied; otherwise uniqueChild is null here.
		return this.uniqueChild.getVisibility() == View.VISIBLE;
	}

	/**
	 * 返回对外暴露的可触屏矩形区域，<br>
	 * 以容纳的子view的大小作为view的大小。
	 * 
	 * @param rect
	 */
	protected abstract void computeHitRect(Rect rect);

	/**
	 * 唯一的子view。
	 */
	protected abstract View getUniqueChild();

	void checkMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new RuntimeException(
					"Only the original thread that created a view hierarchy can touch its views.");
	}

	void dispatchAttach() {
		// Finds View.dispatchAttachedToWindow by the runtime class of attachInfo and calls it with
		// 0 as its int argument.
		Method attachToWindowMethod = ReflectHelper.findMethod(View.class,
				this, "dispatchAttachedToWindow", attachInfo.getClass(),
				Integer.TYPE);
		ReflectHelper.invoke(this, attachToWindowMethod, attachInfo, 0);
	}

	private void attachTo(View parent) {
		// The shared cached AttachInfo is preferred. When nothing is cached, the parent's own is
		// used: getAttachInfo returns the parent's field while caching a new copy built from it.
		attachInfo = ViewReflectHelper.getCachedAttachInfo();
		if (attachInfo == null) {
			attachInfo = ViewReflectHelper.getAttachInfo(parent);
		}
		if (attachInfo == null) {
			throw new RuntimeException("parent has no attachInfo!");
		}
		this.attached = true;
		this.updateLayout();
	}

	private void updateDrawingTime() {
		ViewReflectHelper.updateDrawingTime(attachInfo);
	}
}
