/*
 * Holds the static helpers for a book's chapter files, its stored chapter list and its reading
 * progress, which the chapter list, its adapter and the reader share. As a PayStatusCallback it
 * carries the reader's target chapter, offset, direction and animation. After the pay check and
 * download, the reader steps to that chapter in place instead of being reopened.
 */
package com.bj.soft.hreader.reader;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.bean.QReaderChapInfo;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.bean.QReaderChapPayStatus;
import com.bj.soft.hreader.db.DbManager;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.download.PayStatusCallback;

import java.io.File;

/**
 * Chapter files and the stored chapter list of a book, reading progress, and the reader's pay-check result.
 */
public class ChapterPayResultHandler implements PayStatusCallback {

	/**
	 * Everything stepChapter needs once the chapter is available; isPre and needLeftAnim are
	 * passed through unchanged.
	 */
	final HReaderBookActivity activity;
	final QReaderBookInfo bookInfo;
	final QReaderChapListInfo chapterList;
	final int chapId;
	final int lastOffset;
	final boolean isPre;
	final boolean needLeftAnim;

	public ChapterPayResultHandler(HReaderBookActivity activity, QReaderBookInfo bookInfo,
			QReaderChapListInfo chapterList, int chapId, int lastOffset, boolean isPre, boolean needLeftAnim) {
		this.activity = activity;
		this.bookInfo = bookInfo;
		this.chapterList = chapterList;
		this.chapId = chapId;
		this.lastOffset = lastOffset;
		this.isPre = isPre;
		this.needLeftAnim = needLeftAnim;
	}

	/**
	 * Reuses ChapterDownloadListener for the whole flow with only the final step changed, so the
	 * reader is not finished the way the chapter list would be.
	 */
	public void result(QReaderChapPayStatus payStatus) {
		// The chapter list's flow (download when readable, else login or purchase page); once the
		// chapter is on disk the reader steps to it with the direction, offset and animation given here.
		new ChapterDownloadListener(activity, activity.mBookId, bookInfo, chapterList, chapId, lastOffset) {
			@Override
			protected void openChapter() {
				activity.stepChapter(chapId, lastOffset, isPre, needLeftAnim);
			}
		}.result(payStatus);
	}

	static void showFirstPageToast(HReaderBookActivity activity) {
		com.bj.soft.hreader.utils.DialogHelper.showToast(activity, "当前为第一页", android.widget.Toast.LENGTH_SHORT);
	}

	static void showLastPageDialog(HReaderBookActivity activity) {
		// Confirming closes the reader; the other button keeps reading.
		com.bj.soft.hreader.utils.DialogHelper.createAlertDialog(activity, "温馨提示", "已经是最后一页了，是否退出阅读？", "退出",
				"继续阅读", new ActivityFinishListener(activity), null).show();
	}

	/**
	 * The one place that builds a chapter file path; the adapter, the download listener and
	 * deleteChapterFiles all rely on the layout bookId/chapId.txt under the download path.
	 */
	public static String chapterFilePath(String bookId, String chapId) {
		return DownloadUtils.getDownloadPath() + bookId + "/" + chapId + ".txt";
	}

	/**
	 * The book's stored chapter list, or null when none is stored.
	 */
	public static QReaderChapListInfo loadChapterList(String bookId) {
		DbManager manager = DbManager.getInstance(QReaderApplication.appContext);
		try {
			// Sorted by chapid, so the list comes out in ascending id order; each row gives the
			// id, name and VIP flag.
			Cursor c = manager.getDatabase().query("chapter", new String[] { "chapid", "chapname", "isvip" },
					"bookid=?", new String[] { bookId }, null, null, "chapid");
			QReaderChapListInfo list = new QReaderChapListInfo();
			while (c.moveToNext()) {
				list.getChapterinfos().add(new QReaderChapInfo(c.getInt(0), c.getString(1), c.getInt(2)));
			}
			c.close();
			// An empty result is reported as null, the same as a failure, so callers test it with
			// hasChapters.
			return list.getChapterinfos().isEmpty() ? null : list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			manager.close();
		}
	}

	/**
	 * Handles null: it returns false for null or for an empty list.
	 */
	public static boolean hasChapters(QReaderChapListInfo chapList) {
		return chapList != null && chapList.getChapterinfos().size() > 0;
	}

	public static void deleteChapterFiles(String bookId) {
		// Removes the whole book folder, meaning every chapter file that chapterFilePath points
		// into for this book.
		DownloadUtils.deleteDir(new File(DownloadUtils.getDownloadPath() + bookId), null);
	}

	public static void saveReadingProgress(String bookId, int chapId, String chapName, int offset) {
		DbManager manager = DbManager.getInstance(QReaderApplication.appContext);
		try {
			SQLiteDatabase db = manager.getDatabase();
			ContentValues values = new ContentValues();
			values.put("bookid", bookId);
			values.put("chapid", chapId);
			values.put("chapname", chapName);
			values.put("offset", offset);
			// Each save stamps the current time, so readtime records the latest read.
			values.put("readtime", System.currentTimeMillis());
			// Because bookid is the primary key, replace drops the book's old row and inserts the
			// new one, so the table keeps one position per book.
			db.replace("lastread", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			manager.close();
		}
	}
}
