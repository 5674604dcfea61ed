/*
 * Looks up resources by name in the app's own package, turns push JSON into HReaderPushItem
 * objects, and reads the lastread table whose schema getCreateTableSql gives;
 * ChapterPayResultHandler.saveReadingProgress writes rows into that same table.
 */
package com.bj.soft.hreader.push;

import android.content.Context;
import android.database.Cursor;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.bean.QReaderBookLastRead;
import com.bj.soft.hreader.db.DbManager;
import com.bj.soft.hreader.download.DownloadUtils;

import org.json.JSONObject;

/**
 * Resources looked up by name in the app's package, push payloads, and the last-read table.
 */
public final class ResourceUtils {

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists, so callers get 0
	 * rather than an exception.
	 */
	public static int getResId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResourceId(Context context, String type, String name) {
		return getResId(context, type, name);
	}

	public static int[] getStyleableArray(Context context, String name) {
		return (int[]) getStyleable(context, name);
	}

	public static int getStyleableIndex(Context context, String name) {
		return (Integer) getStyleable(context, name);
	}

	/**
	 * Reads a static field of the package's generated R$styleable class by reflection. Array
	 * entries suit getStyleableArray and int entries suit getStyleableIndex; asking for the wrong
	 * kind fails with a ClassCastException in that method's cast.
	 */
	private static Object getStyleable(Context context, String name) {
		try {
			return Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
		} catch (Exception e) {
			throw new IllegalArgumentException("no styleable " + name, e);
		}
	}

	/**
	 * The address of an outside link; one given without a scheme is taken as http.
	 */
	public static String getActionUrl(String data) {
		String url = data == null ? "" : data.trim();
		return url.contains("://") ? url : "http://" + url;
	}

	/**
	 * A push payload: {"id":..,"title":..,"content":..,"action":"1"|"2","data":..}; null when it is not one.
	 */
	public static HReaderPushItem parsePushItem(String payload) {
		try {
			// Malformed JSON throws here, and the method then returns null; missing keys come back
			// from optString as empty strings rather than failing.
			JSONObject json = new JSONObject(payload);
			HReaderPushItem item = new HReaderPushItem(json.optString("id"), json.optString("title"),
					json.optString("content"), json.optString("action"));
			item.mPushData = json.optString("data");
			return item;
		} catch (Exception e) {
			DownloadUtils.log("pushTest", "parsePushItem:" + e);
			return null;
		}
	}

	public static QReaderBookLastRead getLastReadInfo(String bookId) {
		DbManager manager = DbManager.getInstance(QReaderApplication.appContext);
		try {
			Cursor c = manager.getDatabase().query("lastread", new String[] { "chapid", "chapname", "offset" },
					"bookid=?", new String[] { bookId }, null, null, null);
			QReaderBookLastRead info = null;
			// Only the first row is read; because bookid is the primary key there is at most one.
			if (c.moveToFirst()) {
				info = new QReaderBookLastRead();
				info.mBookId = bookId;
				info.mChapId = c.getInt(0);
				info.mChapName = c.getString(1);
				info.mLastOffSet = c.getInt(2);
			}
			c.close();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including when the query throws.
			manager.close();
		}
	}

	/** The last-read table: one row per book. */
	public static String getCreateTableSql() {
		// Making bookid the primary key is what lets saveReadingProgress's replace overwrite a
		// book's previous position.
		return "create table if not exists lastread (bookid text primary key, chapid integer, chapname text,"
				+ " offset integer, readtime integer);";
	}
}
