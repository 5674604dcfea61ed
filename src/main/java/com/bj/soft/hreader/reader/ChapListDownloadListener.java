/*
 * Completion callback for the chapter-list download started by HReaderChapListActivity: it frees
 * the book's download key, then shows the list or cleans up.
 */
package com.bj.soft.hreader.reader;

import android.widget.Toast;

import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.download.BooleanCallback;
import com.bj.soft.hreader.utils.DialogHelper;

/**
 * 目录下载完成：显示目录，失败时清掉本书章节并提示
 */
final class ChapListDownloadListener implements BooleanCallback {
	private final HReaderChapListActivity activity;

	ChapListDownloadListener(HReaderChapListActivity activity, QReaderBookInfo bookInfo) {
		this.activity = activity;
	}

	@Override
	public final void result(boolean isSuccess) {
		// onCreate marked the book with its plain id before the download.
		ActiveDownloads.activeKeys.remove(activity.bookId);
		activity.hideProgressDialog();
		// The success flag alone is not enough: the list must also be stored and non-empty,
		// otherwise the book's chapter folder is deleted and a retry toast is shown.
		if (isSuccess && ChapterPayResultHandler.hasChapters(ChapterPayResultHandler.loadChapterList(activity.bookId))) {
			activity.loadChapters();
		} else {
			ChapterPayResultHandler.deleteChapterFiles(activity.bookId);
			DialogHelper.showToast(activity, "章节列表获取失败，请重试！", Toast.LENGTH_SHORT);
		}
	}
}
