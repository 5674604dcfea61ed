package com.bj.soft.hreader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.bean.QReaderUserInfo;

/**
 * The user store: the signed-in user, kept in the "user" table (one row at most).
 */
public class UserStore {

	/** The user table's create SQL, run by DbHelper.onCreate. */
	public static String getCreateTableSql() {
		return "create table if not exists user (_id integer primary key autoincrement,userid text,token text,nickname text);";
	}

	/** The signed-in user, or null when nobody is signed in. */
	public static QReaderUserInfo getUser() {
		DbManager db = DbManager.getInstance(QReaderApplication.context);
		Cursor cursor = null;
		try {
			// save keeps at most one row, so the first row is the user.
			cursor = db.getDatabase().rawQuery("select userid,token,nickname from user limit 1", null);
			if (!cursor.moveToFirst()) {
				return null;
			}
			QReaderUserInfo user = new QReaderUserInfo();
			user.mUserId = cursor.getString(0);
			user.mToken = cursor.getString(1);
			user.mNickName = cursor.getString(2);
			return user;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closed on every path, the early null return included.
			db.close();
		}
	}

	/** Stores the user who signed in, in place of any earlier one. */
	public static void save(QReaderUserInfo user) {
		DbManager db = DbManager.getInstance(QReaderApplication.context);
		try {
			SQLiteDatabase database = db.getDatabase();
			// Deleting first keeps the table at one row; a new login replaces the earlier user.
			database.delete("user", null, null);
			ContentValues values = new ContentValues();
			values.put("userid", user.mUserId);
			values.put("token", user.mToken);
			values.put("nickname", user.mNickName);
			database.insert("user", null, values);
		} finally {
			db.close();
		}
	}

	/** Forgets the signed-in user. */
	public static void clear() {
		DbManager db = DbManager.getInstance(QReaderApplication.context);
		try {
			db.getDatabase().delete("user", null, null);
		} finally {
			db.close();
		}
	}
}
