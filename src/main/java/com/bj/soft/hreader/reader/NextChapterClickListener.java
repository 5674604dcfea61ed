/*
 * Bottom-menu handler that moves the reader on to the next chapter through stepNextChapter.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

/**
 * 底部菜单“下一章”：打开下一章
 */
final class NextChapterClickListener implements View.OnClickListener {
	private final HReaderBookActivity activity;

	NextChapterClickListener(HReaderBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.stepNextChapter();
	}
}
