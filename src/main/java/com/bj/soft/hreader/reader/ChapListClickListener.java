/*
 * Opens the chapter list from the reader's bottom menu, passing the current book, chapter and book
 * info so the list can mark the chapter being read.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

/**
 * 底部菜单“目录”：打开本书的章节目录
 */
final class ChapListClickListener implements View.OnClickListener {
	private final HReaderBookActivity activity;

	ChapListClickListener(HReaderBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		HReaderChapListActivity.launch(activity, activity.mBookId, activity.mChapId, activity.bookInfo);
	}
}
