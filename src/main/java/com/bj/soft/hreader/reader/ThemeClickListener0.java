/*
 * Click handler that selects reading background 0: it calls
 * HReaderBookActivity.changeReadBackground with 0, then asks the activity to redraw the selection
 * borders on the five swatch views with index 0 marked.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

import com.bj.soft.hreader.widget.HReaderCircleImageView;

/**
 * 切换阅读背景的点击处理
 */
final class ThemeClickListener0 implements android.view.View.OnClickListener
{
    /**
     * The five swatches are held only so each click can pass all of them to updateBgBorders.
     */
    private final HReaderCircleImageView firstView;
    
    private final HReaderCircleImageView secondView;
    
    private final HReaderCircleImageView thirdView;
    
    private final HReaderCircleImageView fourthView;

    private final HReaderCircleImageView fifthView;
    
    private HReaderBookActivity activity;

    ThemeClickListener0(HReaderBookActivity activity, HReaderCircleImageView firstView, HReaderCircleImageView secondView,
    		HReaderCircleImageView thirdView, HReaderCircleImageView fourthView, HReaderCircleImageView fifthView)
    {
    	this.activity = activity;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.fourthView = fourthView;
        this.fifthView = fifthView;
    }

	@Override
    public final void onClick(View view)
    {
		// Here the background changes before the borders update; the handlers for indices 1 to 4
		// update the borders first.
		HReaderBookActivity.changeReadBackground(activity, 0);
		activity.updateBgBorders(firstView, secondView, thirdView, fourthView, fifthView, 0);
    }
}
