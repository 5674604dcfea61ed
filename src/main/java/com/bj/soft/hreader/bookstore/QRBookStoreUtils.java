package com.bj.soft.hreader.bookstore;

import android.app.Activity;

import com.bj.soft.hreader.download.DownloadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class QRBookStoreUtils {

	public interface GetBookInfoCallback {
		/** The book's details as JSON, or null when the server gave none. */
		void result(String data);
	}

	/** Asks the server for a book's details; the answer arrives on the UI thread. */
	public static void getBookDetailInfo(Activity activity, final String bookId, final GetBookInfoCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("bookid", bookId);
				JSONObject json = DownloadUtils.postServer("/book/detail", params);
				// No answer, a non-zero or missing status, or no "data" object all give null.
				final JSONObject data = json == null || json.optInt("status", -1) != 0 ? null : json.optJSONObject("data");
				// Posted to the main looper, so the callback runs on the UI thread.
				DownloadUtils.runOnMain(new Runnable() {
					@Override
					public void run() {
						callback.result(data == null ? null : data.toString());
					}
				});
			}
		}, "bookDetail").start();
	}
}
