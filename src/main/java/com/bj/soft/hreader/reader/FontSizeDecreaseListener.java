/*
 * Click handler that lowers the reading font size by 2 per tap, down to
 * DownloadUtils.getMinFontSize(). It saves the new size in ReaderSettings, shows it in the given
 * TextView and reopens the current chapter at the activity's last offset so the page is laid out
 * again.
 */
package com.bj.soft.hreader.reader;

import android.view.View;
import android.widget.TextView;

import com.bj.soft.hreader.download.DownloadUtils;

/**
 * 减小字号的点击处理器
 */
final class FontSizeDecreaseListener implements android.view.View.OnClickListener
{
    private final TextView sizeView;
    
    private HReaderBookActivity activity;

    FontSizeDecreaseListener(HReaderBookActivity activity, TextView sizeView)
    {
    	this.activity = activity;
        this.sizeView = sizeView;
    }

    /**
     * 根据当前配置中的大小，修改字号，并更新显示字号的控件。
     */
	@Override
    public final void onClick(View view)
    {
		// 提取Settings中的字号，若无，使用默认字号。
		int level = ReaderSettings.getFontSize();
		// A stored size of 0 means none was set yet, so the default is saved first and then
		// stepped down from.
		if (0 == level) {
			level = DownloadUtils.getDefaultFontSize();
			ReaderSettings.setFontSize(level);
		}
		final int MIN_FONT_SIZE = DownloadUtils.getMinFontSize();
		// 每次调低字号
		if (level > MIN_FONT_SIZE) {
			level -= 2;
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
