/*
 * Serves as two callbacks in sequence: first for the pay-check result, then, by passing itself to
 * DownloadUtils.downloadChapter, for the download's completion. On the download path the progress
 * dialog stays up across both steps; every other branch hides it at once. A key of bookId plus
 * "_downloadChap" in ActiveDownloads marks the book busy from the start of the download until
 * result(boolean).
 */
package com.bj.soft.hreader.reader;

import android.text.TextUtils;
import android.widget.Toast;

import com.bj.soft.hreader.app.QReaderBaseActivity;
import com.bj.soft.hreader.app.QReaderLoginActivity;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.bean.QReaderChapInfo;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.bean.QReaderChapPayStatus;
import com.bj.soft.hreader.bookstore.QRBookStoreProtocol;
import com.bj.soft.hreader.bookstore.QRPurchaseWebActivity;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.download.BooleanCallback;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.download.PayStatusCallback;
import com.bj.soft.hreader.utils.DialogHelper;

import java.io.File;

/**
 * 章节付费检查结果：可读时下载章节，下载完成后打开；登录失效去登录；未购买去购买页。
 * The chapter list opens the reader with the chapter and closes; the readers override openChapter.
 */
public class ChapterDownloadListener implements PayStatusCallback, BooleanCallback {
	private final QReaderBaseActivity activity;
	private final String bookId;
	private final QReaderBookInfo bookInfo;
	private final QReaderChapListInfo chapListInfo;
	private final int chapId;
	private final int lastOffset;

	/**
	 * Used by the chapter list; the book id comes from that activity.
	 */
	ChapterDownloadListener(HReaderChapListActivity activity, QReaderBookInfo bookInfo,
			QReaderChapListInfo chapListInfo, int chapId, int lastOffset) {
		this(activity, activity.bookId, bookInfo, chapListInfo, chapId, lastOffset);
	}

	protected ChapterDownloadListener(QReaderBaseActivity activity, String bookId, QReaderBookInfo bookInfo,
			QReaderChapListInfo chapListInfo, int chapId, int lastOffset) {
		this.activity = activity;
		this.bookId = bookId;
		this.bookInfo = bookInfo;
		this.chapListInfo = chapListInfo;
		this.chapId = chapId;
		this.lastOffset = lastOffset;
	}

	@Override
	public void result(QReaderChapPayStatus payStatus) {
		if (payStatus == null) {
			activity.hideProgressDialog();
			DialogHelper.showToast(activity, "系统繁忙，请稍后重试！", Toast.LENGTH_SHORT);
		} else if (payStatus.mStatus == 0) {
			// Stays empty if decrypting or parsing throws or gives nothing, which leads to the
			// bad-address toast below.
			String url = "";
			try {
				String resdes = DownloadUtils.decryptResource(payStatus.mRes, "YOUR_RESOURCE_KEY");
				DownloadUtils.log("readerDebug", "resdes:" + resdes);
				if (!TextUtils.isEmpty(resdes)) {
					url = QRBookStoreProtocol.parserChapDownloadURL(resdes);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Refuses a new download when ten keys are already active or this book already has a
			// chapter download running; this check comes before the URL check.
			if (ActiveDownloads.activeKeys.size() >= 10 || ActiveDownloads.activeKeys.contains(bookId + "_downloadChap")) {
				activity.hideProgressDialog();
				DialogHelper.showToast(activity, "下载中，请等待...", Toast.LENGTH_SHORT);
			} else if (TextUtils.isEmpty(url)) {
				activity.hideProgressDialog();
				DialogHelper.showToast(activity, "下载地址有误，请稍后重试！", Toast.LENGTH_SHORT);
			} else {
				// The key is added before the download starts so that a second tap is refused;
				// result(boolean) removes it.
				ActiveDownloads.activeKeys.add(bookId + "_downloadChap");
				DownloadUtils.downloadChapter(activity, bookId, chapId, url, this);
			}
		} else if (payStatus.mStatus == 100014) {// 登录失效
			activity.hideProgressDialog();
			DialogHelper.showToast(activity, payStatus.msg, Toast.LENGTH_SHORT);
			QReaderLoginActivity.start(activity, "");
		} else {
			// Any status other than 0 and 100014 is treated as not bought, and the purchase page
			// for this chapter is opened.
			activity.hideProgressDialog();
			DialogHelper.showToast(activity, payStatus.msg, Toast.LENGTH_SHORT);
			QRPurchaseWebActivity.starActivity(activity, DownloadUtils.getPurchaseUrl(bookId, String.valueOf(chapId)), "书城");
		}
	}

	/** The chapter download finished. */
	@Override
	public final void result(boolean isSuccess) {
		activity.hideProgressDialog();
		ActiveDownloads.activeKeys.remove(bookId + "_downloadChap");
		// A success report without the chapter file on disk still counts as a failure.
		if (isSuccess && new File(ChapterPayResultHandler.chapterFilePath(bookId, String.valueOf(chapId))).exists()) {
			openChapter();
		} else {
			DialogHelper.showToast(activity, "章节下载失败，请重试！", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Default action for the chapter list: start the reader at the chapter and offset, with an
	 * empty title if the id is not in the list, then close the list. ChapterPayResultHandler
	 * overrides it so that the reader stays open.
	 */
	protected void openChapter() {
		QReaderChapInfo info = chapListInfo.getByChapterId(chapId);
		HReaderBookActivity.startReaderActivity(activity, bookInfo, bookId, chapId, info == null ? "" : info.getChapName(),
				lastOffset);
		activity.finish();
	}
}
