/*
 * Bottom-menu handler that takes the reader to the start of the chapter before the one in mChapId.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

/**
 * 底部菜单“上一章”：跳到上一章开头
 */
final class PreChapterClickListener implements View.OnClickListener {
	private final HReaderBookActivity activity;

	PreChapterClickListener(HReaderBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		HReaderBookActivity.jumpToPreChapterStart(activity, activity.mChapId);
	}
}
