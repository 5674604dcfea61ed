/*
 * A GridView that lays out all of its rows at full height instead of scrolling them itself, so it
 * can sit inside a scrolling parent.
 */
package com.bj.soft.hreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 增加控件高度的GridView
 * 
 */
public class HReaderGridView extends GridView {

	public HReaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HReaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HReaderGridView(Context context) {
		super(context);
	}

	/**
	 * 重写该方法，达到使GridView适应ScrollView的效果
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because a MeasureSpec keeps the mode in its top two
		// bits; AT_MOST with this very large bound lets the grid report the full height of every
		// row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
