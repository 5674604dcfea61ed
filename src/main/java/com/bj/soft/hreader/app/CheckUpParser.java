/*
 * Runs two background jobs, and each hands its result to a listener through
 * activity.runOnUiThread. loadShelfBooks reads every bookid from the book table and closes the
 * database. It then looks each id up again through DownloadUtils.findBookOnShelf. checkBookUpdate
 * takes such a list and posts its ids to /shelf/check. It changes the matching QReaderBookInfo
 * objects in place and writes each changed one back with DownloadUtils.updateBook. Exceptions are
 * printed and swallowed, so the listener is still called after a failed query or request.
 */
package com.bj.soft.hreader.app;

import android.app.Activity;
import android.database.Cursor;

import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.db.DbManager;
import com.bj.soft.hreader.download.DownloadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The shelf update check: the shelf books from the book table, then the server's latest chapter
 * for each; a book whose latest chapter is past the recorded one is marked updated in the table.
 * Both steps run off the UI thread and call back on it.
 */
public class CheckUpParser {

	public static void loadShelfBooks(final Activity activity, final BookListListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Ids are collected and the manager closed before the per-id lookups, because each
				// findBookOnShelf call gets and closes the manager on its own.
				ArrayList<String> ids = new ArrayList<String>();
				DbManager manager = DbManager.getInstance(activity);
				try {
					Cursor cursor = manager.getDatabase().rawQuery("select bookid from book", null);
					while (cursor.moveToNext()) {
						ids.add(cursor.getString(0));
					}
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					manager.close();
				}
				final ArrayList<QReaderBookInfo> books = new ArrayList<QReaderBookInfo>();
				for (String id : ids) {
					QReaderBookInfo book = DownloadUtils.findBookOnShelf(id);
					// A row findBookOnShelf can't read comes back null and is dropped, so the list
					// may hold fewer books than there were ids.
					if (book != null) {
						books.add(book);
					}
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onBooksLoaded(books);
					}
				});
			}
		}, "loadShelfBooksThread").start();
	}

	public static void checkBookUpdate(final Activity activity, final ArrayList books, final ChapterCheckListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder ids = new StringBuilder();
					for (Object book : books) {
						// Comma-joins the ids: books A, B, C give "A,B,C", and an empty list gives
						// an empty field.
						ids.append(ids.length() > 0 ? "," : "").append(((QReaderBookInfo) book).mBookId);
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("bookids", ids.toString());
					JSONObject json = DownloadUtils.postServer("/shelf/check", params);
					// With no answer or no "data" array, data stays null and the loop ends before
					// its first pass.
					JSONArray data = json == null ? null : json.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						for (Object o : books) {
							QReaderBookInfo book = (QReaderBookInfo) o;
							// Only a strictly larger lastchapid counts. With 40 recorded and 42
							// from the server, the book is marked. With 40 from the server, or a
							// missing field (optInt gives 0), the book is left as it was.
							if (book.mBookId.equals(item.optString("bookid")) && item.optInt("lastchapid") > book.mChapIdlast) {
								book.mChapIdlast = item.optInt("lastchapid");
								book.mHasUpdate = 1;
								DownloadUtils.updateBook(book);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after the loop or after a caught exception, so the listener hears back
				// either way.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onUpdateChecked();
					}
				});
			}
		}, "checkBookUpdateThread").start();
	}
}
