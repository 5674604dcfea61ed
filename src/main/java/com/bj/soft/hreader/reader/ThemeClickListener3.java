/*
 * Click handler that selects reading background 3: it has the activity redraw the borders of the
 * five swatch views with index 3 marked, then applies background 3 through
 * HReaderBookActivity.changeReadBackground.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

import com.bj.soft.hreader.widget.HReaderCircleImageView;

/**
 * 切换阅读背景的点击处理
 */
final class ThemeClickListener3 implements android.view.View.OnClickListener
{
    /**
     * The five swatch views are held only so every click can pass them to updateBgBorders.
     */
    private final HReaderCircleImageView firstView;
    
    private final HReaderCircleImageView secondView;
    
    private final HReaderCircleImageView thirdView;
    
    private final HReaderCircleImageView fourthView;
    
    private final HReaderCircleImageView fifthView;
    
    private HReaderBookActivity activity;

    ThemeClickListener3(HReaderBookActivity activity, HReaderCircleImageView firstView, HReaderCircleImageView secondView,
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
		// Both calls get index 3; changing one without the other would mark one swatch while
		// showing a different background.
		activity.updateBgBorders(firstView, secondView, thirdView, fourthView, fifthView, 3);
		HReaderBookActivity.changeReadBackground(activity, 3);
    }
}
