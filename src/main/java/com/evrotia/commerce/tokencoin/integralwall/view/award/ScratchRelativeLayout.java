/*
 * Implements a scratch card over a percent-based relative layout. While scratching is enabled,
 * touch events extend a path that dispatchDraw strokes with DST_OUT over the drawn children,
 * erasing them along the finger. Each touch point also marks one cell of a coarse grid sized by
 * the brush width. When the finger lifts, the share of marked cells is reported to the
 * ScratchListener. During a gesture, a local broadcast and the award view's intercept flag keep a
 * surrounding pager from taking the swipe; lifting, cancelling or setCanScratch(false) releases
 * them.
 */
package com.evrotia.commerce.tokencoin.integralwall.view.award;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jb.ga0.commerce.util.DrawUtils;
import com.evrotia.commerce.tokencoin.integralwall.main.award.IntegralwallAwardView;
import com.evrotia.commerce.tokencoin.integralwall.view.award.percent.PercentRelativeLayout;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * 实现刮卡的按压、滑动效果提供一个刮动的进度回调接口{@link ScratchListener}
 * 
 * <br>类别：自定义UI
 *
 */

public class ScratchRelativeLayout extends PercentRelativeLayout {
	
	/** 是否可以刮卡 */
	private boolean canScratch = false;
	
	/** 在屏幕中用来移动的坐标值 */
	private float currentX, currentY, lastX, lastY;
	
	/** 画笔的宽度 */
	private float brushSize; 
	
	/** 记录已刮过区域的网格 */
	private byte[][] scratchGrid;
	/** 网格的列 */
	private int gridColumns;
	/** 网格的行 */
	private int gridRows;
	
	private Path scratchPath;
	private Paint scratchPaint;
	
	private ScratchListener scratchListener;
	
	private IntegralwallAwardView awardView;
	
	/**
	 * 设置刮卡过程中面积变化的回调
	 */
	public void setScratchListener(ScratchListener scratchListener) {
		this.scratchListener = scratchListener;
	}
	
	/**
	 * 得到刮卡面积变化的回调
	 */
	public ScratchListener getScratchListener() {
		return scratchListener;
	}
	
	public ScratchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A software layer makes the DST_OUT stroke erase pixels inside this view's own layer
		// rather than whatever lies beneath it.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		DrawUtils.resetDensity(context.getApplicationContext());
		brushSize = DrawUtils.dip2px(30);
		scratchPath = new Path();
		scratchPaint = new Paint();
		scratchPaint.setColor(0xFFFF0000);
		scratchPaint.setAntiAlias(true);
		scratchPaint.setDither(true);
		scratchPaint.setStrokeWidth(brushSize);
		scratchPaint.setStyle(Paint.Style.STROKE);
		scratchPaint.setStrokeJoin(Paint.Join.ROUND);
		scratchPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public ScratchRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScratchRelativeLayout(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The grid is built only on the first size change, so later resizes keep the original
		// dimensions. For example, width 600 px with a 90 px brush gives 6.67, which rounds to 7
		// columns.
		if (scratchGrid == null) {
			gridColumns = (int)((w / brushSize) + 0.5F);
			gridRows = (int)((h / brushSize) + 0.5F);
			scratchGrid = (byte[][]) Array.newInstance(byte.class, new int[]{gridColumns, gridRows});
			for (int i = 0; i < gridColumns; i++) {
				Arrays.fill(scratchGrid[i], (byte) 0);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for down, move and up keeps the rest of the gesture coming to this view.
		boolean handled = true;
		if (canScratch == false) {
			handled = super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 刮奖时需要屏蔽viewpager的切换滑动
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("BROADCAST_ACTION_CAN_NOT_SCROLL_VIEW_PAGER"));
				if(awardView != null){
					awardView.setDontInterceptTouchEvent(true);
				}
				lastX = currentX = event.getX();
				lastY = currentY = event.getY();
				scratchPath.moveTo(currentX, currentY);
				markScratched(currentX, currentY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 恢复viewpager的切换滑动
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("BROADCAST_ACTION_CAN_SCROLL_VIEW_PAGER"));
				if(awardView != null){
					awardView.setDontInterceptTouchEvent(false);
				}
				currentX = event.getX();
				currentY = event.getY();
				
				// A tap without movement would add a zero-length segment; shifting by one pixel
				// leaves a short segment that the round cap draws as a dot.
				if (currentX == lastX && currentY == lastY) {
					currentX += 1;
					currentY += 1;
				}
				
				scratchPath.quadTo(lastX, lastY, (currentX + lastX) / 2, (currentY + lastY) / 2);
				markScratched(currentX, currentY);
				
				// Progress is reported only when the finger lifts, not on each move.
				notifyScratchProgress();
				lastX = currentX;
				lastY = currentY;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				currentX = event.getX();
				currentY = event.getY();
				scratchPath.quadTo(lastX, lastY, (currentX + lastX) / 2, (currentY + lastY) / 2);
				markScratched(currentX, currentY);
				lastX = currentX;
				lastY = currentY;
				invalidate();
				break;
			default:
				handled = super.onTouchEvent(event);
				break;
			}
		}
		return handled;
	}
	
	private void notifyScratchProgress() {
		if (scratchListener != null) {
			float rate = getAreaRateOfSratch();
			scratchListener.onAreaRateChanged(rate);
		}
	}
	
	private void markScratched(float x, float y) {
		// Maps a point to its cell and clamps it to the grid: with a 90 px brush and 7 columns, x
		// = 650 gives cell 7, clamped to 6. Only the sampled points are marked, not the full
		// stroke width between them.
		int absX = (int)(x / brushSize);
		int absY = (int)(y / brushSize);

		if (absX < 0) {
			absX = 0;
		}
		if (absX >= gridColumns) {
			absX = gridColumns - 1;
		}

		if (absY < 0) {
			absY = 0;
		}
		if (absY >= gridRows) {
			absY = gridRows - 1;
		}

		scratchGrid[absX][absY] = 1;
	}
	
	/**
	 * 返回刮动的面积占整个刮卡的比例
	 */
	private float getAreaRateOfSratch() {
		int result = 0;
		
		for (int i = 0; i < gridColumns; i++) {
			for (int j = 0; j < gridRows; j++) {
				result = (scratchGrid[i][j] == 1) ? result + 1 : result;
			}
		}
		
		// For example, 21 marked cells on a 7 by 10 grid give 0.3.
		return result * 1.0F / (gridColumns * gridRows);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// DST_OUT uses only the paint's alpha, so the red color never shows; the path is never
		// reset, so every stroke stays erased.
		scratchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawPath(scratchPath, scratchPaint);
	}
	
	/**
	 * 设置可否刮卡
	 * 
	 * @param canScratch 是否可以刮卡
	 */
	public void setCanScratch(boolean canScratch) {
		this.canScratch = canScratch;
		// Releasing the pager here covers scratching being turned off mid-gesture, when the later
		// up event goes to the superclass and no longer sends the release.
		if(!canScratch){
			// 恢复viewpager的切换滑动
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("BROADCAST_ACTION_CAN_SCROLL_VIEW_PAGER"));
			if(awardView != null){
				awardView.setDontInterceptTouchEvent(false);				
			}
		}
	}
	
	public void setAwardView(IntegralwallAwardView awardView){
		this.awardView = awardView;
	}
	
	/**
	 *
	 * 刮卡过程中刮动面积变化监听接口
	 * 
	 */
	public interface ScratchListener {
		/**
		 * 刮动面积变化的回调接口
		 * 
		 * @param rate 刮动的面积占整个刮卡的比例
		 */
		public void onAreaRateChanged(float rate);
	}

}
