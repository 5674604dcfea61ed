/*
 * Keeps SwipeRefreshLayout from taking a gesture that turns horizontal, leaving it to a
 * horizontally swiping child such as a ViewPager. The down position is recorded, and each move
 * compares horizontal and vertical distance from it. Once a gesture is judged horizontal, every
 * later move in that gesture returns false without further checks; down, up and cancel clear the
 * flag.
 */
package com.bj.soft.hreader.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * viewpager的下拉刷新提示组件
 * 
 */
public class HReaderVpSwipeRefreshLayout extends SwipeRefreshLayout {

	private float startX; 
	private float startY;
	private final int mTouchSlop;
	/**
	 * True once the current gesture has been judged horizontal.
	 */
	private boolean mIsVpDragger;

	public HReaderVpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public HReaderVpSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getY();
				startX = event.getX();
			// The down case has no break, so it also clears the horizontal flag for the new
			// gesture.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mIsVpDragger = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsVpDragger) {
					return false;
				}
				float endY = event.getY();
				float distanceX = Math.abs(event.getX() - startX);
				float distanceY = Math.abs(endY - startY);
				// With a slop of 8, a move 20 pixels across and 5 down is judged horizontal; 6
				// across is still below the slop and goes on to the parent check.
				if (distanceX > mTouchSlop && distanceX > distanceY) {
					mIsVpDragger = true;
					return false;
				}
		}
		return super.onInterceptTouchEvent(event);
	}

}
