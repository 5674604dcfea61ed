/*
 * Click handler that ends the reading activity it was built with by calling that activity's finish
 * method.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

/**
 * 关闭阅读页的点击处理
 */
final class FinishActivityListener implements android.view.View.OnClickListener
{
    private HReaderBookActivity activity;

    FinishActivityListener(HReaderBookActivity activity)
    {
    	this.activity = activity;
    }

	@Override
    public final void onClick(View view)
    {
		activity.finish();
    }
}
