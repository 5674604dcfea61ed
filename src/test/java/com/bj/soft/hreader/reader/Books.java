package com.bj.soft.hreader.reader;


import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.db.DbManager;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.push.ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Books as the reader finds them: the chapter table rows loadChapterList reads, chapter files on disk. */
final class Books {
	/** Stores chapters 1..vip.length of a book (vip[i] = isvip of chapter i+1). */
	static void storeList(String bookId, int... vip) {
		// Starts with no download marked active, so keys left by another test cannot hold the
		// reader's download back.
		ActiveDownloads.activeKeys.clear();
		DbManager m = DbManager.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = m.getDatabase();
		for (int k = 1; k <= vip.length; k++) {
			ContentValues v = new ContentValues();
			v.put("bookid", bookId);
			v.put("chapid", k);
			v.put("chapname", "第" + k + "章");
			v.put("isvip", vip[k - 1]);
			db.insert("chapter", null, v);
		}
		m.close();
	}

	/** Writes a chapter file of the given number of lines, every seventh one blank. */
	static void writeChapter(String bookId, int chapId, int lines) throws Exception {
		// Uses the path the app itself uses for chapter files, so the reader finds this file.
		File f = new File(ChapterPayResultHandler.chapterFilePath(bookId, "" + chapId));
		f.getParentFile().mkdirs();
		StringBuilder t = new StringBuilder();
		for (int i = 0; i < lines; i++) {
			t.append(i % 7 == 6 ? "\n" : "第" + chapId + "章第" + i + "行\n");
		}
		FileOutputStream o = new FileOutputStream(f);
		o.write(t.toString().getBytes("UTF-8"));
		o.close();
	}

	static QReaderBookInfo info(String bookId) {
		QReaderBookInfo info = new QReaderBookInfo();
		info.mBookId = bookId;
		info.mBookName = "书" + bookId;
		return info;
	}

	static HReaderBookActivity open(String bookId, int chapId, int offset) {
		return start(bookId, chapId, offset).get();
	}

	/** Starts the reader with the extras it reads. */
	static ActivityController<HReaderBookActivity> start(String bookId, int chapId, int offset) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), HReaderBookActivity.class);
		it.putExtra("bookinfo", info(bookId));
		it.putExtra("bookId", bookId);
		it.putExtra("chapterid", chapId);
		it.putExtra("chaptername", "第" + chapId + "章");
		it.putExtra("lastOffset", offset);
		// setup() carries the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(HReaderBookActivity.class, it).setup();
	}

	/** The texts drawn on a canvas, '|' after each. */
	static String texts(Canvas c) {
		ShadowCanvas s = Shadow.extract(c);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.getTextHistoryCount(); i++) {
			b.append(s.getDrawnTextEvent(i).text).append('|');
		}
		return b.toString();
	}

	/** The page on screen as "chapter@offset page": the renderer draws it once more on a blank canvas. */
	static String page(HReaderBookActivity a) {
		// A fresh canvas, so the text history holds only this one draw.
		Canvas c = new Canvas(Bitmap.createBitmap(a.screenWidth, a.screenHeight, Bitmap.Config.RGB_565));
		a.pageRenderer.draw(c, true);
		// Keeps only the first "n/m页" text drawn. For example, "…|3/12页|…" gives "3/12页", so the
		// result reads "2@1200 3/12页". If no such text was drawn, the whole history stays.
		return a.mChapId + "@" + a.pageRenderer.getBufBegin() + " " + texts(c).replaceAll(".*?(\\d+/\\d+页).*", "$1");
	}

	/** A tap, or a swipe when toX differs, on the page view. */
	static void touch(HReaderBookActivity a, float x, float toX) {
		long t = SystemClock.uptimeMillis();
		View v = a.pageView;
		// Every event is at y 200; only x varies.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		// A swipe passes through the midpoint and then toX, 20 ms apart.
		if (toX != x) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x + toX) / 2, 200, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 200, 0));
		}
		// The up event always lands at toX, 60 ms after the down event, for taps as for swipes.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	static void key(Activity a, int keyCode) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	static PopupWindow popup(HReaderBookActivity a, String field) {
		// Reads the activity's popup field by its name.
		return ReflectionHelpers.getField(a, field);
	}

	/** Clicks the view of that id name inside a popup's view. */
	static void click(PopupWindow p, String id) {
		view(p.getContentView(), id).performClick();
	}

	static <T extends View> T view(View root, String id) {
		// The id is resolved by name at run time through ResourceUtils.
		return root.findViewById(ResourceUtils.getResId(RuntimeEnvironment.getApplication(), "id", id));
	}

	static <T extends View> T view(Activity a, String id) {
		return view(a.getWindow().getDecorView(), id);
	}
}
