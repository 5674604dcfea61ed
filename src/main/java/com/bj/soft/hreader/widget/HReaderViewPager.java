package com.bj.soft.hreader.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping between pages can be turned off (the bookstore pages ask for it).
 */
public class HReaderViewPager extends ViewPager {

	private boolean mPagingEnabled = true;

	public HReaderViewPager(Context context) {
		super(context);
	}

	public HReaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This can change at any time and takes effect from the next touch event.
	 */
	public void setPagingEnabled(boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When paging is off, the super call is skipped and false is returned, so children keep
		// their touches and the pager never starts a drag.
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
