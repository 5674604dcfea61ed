/*
 * Click handler that raises the reading font size by 2 per tap and saves it in ReaderSettings. It
 * shows the new size in the given TextView, then reopens the current chapter file at the
 * activity's last offset and refreshes the page view.
 */
package com.bj.soft.hreader.reader;

import android.view.View;
import android.widget.TextView;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

/**
 * 增大字号的点击处理器
 */
final class FontSizeIncreaseListener implements android.view.View.OnClickListener
{
    private final TextView sizeView;
    
    private HReaderBookActivity activity;

    FontSizeIncreaseListener(HReaderBookActivity activity, TextView sizeView)
    {
    	this.activity = activity;
        this.sizeView = sizeView;
    }

    /**
     * 增大字号，每次增加2。
     */
	@Override
    public final void onClick(View view)
    {
		// 提取Settings中的字号，若无，使用默认字号。
		int level = ReaderSettings.getFontSize();
		if (0 == level) {
			level = DownloadUtils.getDefaultFontSize();
			ReaderSettings.setFontSize(level);
		}
		// The upper bound is the dimen_40sp resource as getDimension returns it, cast to int; any
		// size below it steps up by 2, so 24 becomes 26.
		int dimenResId = ResourceUtils.getResId(QReaderApplication.appContext, "dimen", "dimen_40sp");
		int dimenFontSize = (int) QReaderApplication.appContext.getResources().getDimension(dimenResId);
		if (level < dimenFontSize) {
			// 每次调增字号
			level += 2;
			ReaderSettings.setFontSize(level);
			sizeView.setText(String.valueOf(level));
			// 不启动线程，直接加载
			final String path = ChapterPayResultHandler.chapterFilePath(activity.mBookId, String.valueOf(activity.mChapId));
			activity.pageRenderer.initPaints();
			activity.pageRenderer.openBookFile(path, activity.lastOffset, true);
			activity.refreshPageView();
		}
    }
}
