/*
 * Drives the store page's online_reader bridge command against the local book server and checks
 * where it ends. It ends either on the reader Intent with its extras and the chapter file written
 * to disk, or on the purchase screen with a toast. Each test first starts the server and opens the
 * store screen. read then sends the command and idles the main looper until an activity start or a
 * toast appears. Other tests cover the shelf, a stored chapter list taking precedence over the
 * server's, a tampered resource, downloads creating folders, and prefetch clearing its active key.
 */
package com.bj.soft.hreader.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.bj.soft.hreader.MainLooper;
import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.db.DbManager;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.net.HttpUtil;
import com.bj.soft.hreader.page.HReaderPageReaderActivity;
import com.bj.soft.hreader.reader.ChapterPayResultHandler;
import com.bj.soft.hreader.server.BookServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A book taken from the store to the reader through the page bridge, against the book server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReadFromStoreTest {

	private Activity store;
	private QReaderJavascript bridge;

	@Before
	public void openStore() {
		BookServer.start();
		store = WebTests.open(QReaderWebActivity.class, WebTests.PAGES + "index.html");
		bridge = WebTests.bridge(store);
	}

	/**
	 * Reads the expected chapter text straight from the server's data folder, so a stored copy can
	 * be compared after the same UTF-8 decoding.
	 */
	private static String served(String bookId, int chapId) throws Exception {
		return new String(Files.readAllBytes(new File("stubs/server/data/" + bookId + "/" + chapId + ".txt").toPath()), "UTF-8");
	}

	/**
	 * Returns null when the chapter file was never written, which the VIP and tampered cases rely
	 * on.
	 */
	private static String stored(String bookId, int chapId) throws Exception {
		File f = new File(ChapterPayResultHandler.chapterFilePath(bookId, String.valueOf(chapId)));
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}

	private Intent read(String bookId, int startChapId) throws Exception {
		shadowOf(store.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the bridge ignores taps 300 ms apart
		bridge.web_command("{\"Action\":\"online_reader\",\"Data\":{\"bookid\":\"" + bookId + "\",\"startchapid\":"
				+ startChapId + "}}");
		// Either an activity start or a toast ends the wait; a toast alone leaves the next line
		// returning null, as the tampered case expects.
		MainLooper.waitFor(() -> shadowOf(store).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		// getNextStartedActivity consumes the Intent, so each read sees only the start it caused.
		return shadowOf(store).getNextStartedActivity();
	}

	@Test
	public void onlineReaderOpensAFreeChapterInTheReader() throws Exception {
		Intent reader = read("1001", 2);

		assertEquals(HReaderPageReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("1001", reader.getStringExtra("bookId"));
		assertEquals(2, reader.getIntExtra("chapterid", 0));
		assertEquals("第二章 渡口", reader.getStringExtra("chaptername"));
		assertEquals(0, reader.getIntExtra("lastOffset", -1));
		assertEquals(served("1001", 2), stored("1001", 2));
		// Opening the chapter also put the book on the shelf with the server's name and last
		// chapter id.
		assertEquals("山海行记", DownloadUtils.findBookOnShelf("1001").mBookName);
		assertEquals(4, DownloadUtils.findBookOnShelf("1001").mChapIdlast);
		// No download key is left registered once the chapter has been read.
		assertTrue(ActiveDownloads.activeKeys.isEmpty());
	}

	@Test
	public void aStartChapterMissingFromTheListIsCheckedAsVip() throws Exception {
		// Chapter 9 is not in book 1001's list, so it takes the VIP route to the purchase screen,
		// with a toast saying the chapter does not exist.
		Intent purchase = read("1001", 9);

		assertEquals(QRPurchaseWebActivity.class.getName(), purchase.getComponent().getClassName());
		assertEquals("章节不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFileDownloadMakesItsMissingFolders() throws Exception {
		// The x and y folders do not exist beforehand; on success the download returns the target
		// path.
		File target = new File(DownloadUtils.getDownloadPath() + "x/y/1.txt");
		assertEquals(target.getPath(), HttpUtil.downloadFileWithCallback(target.getPath(),
				"http://127.0.0.1:" + BookServer.PORT + "/book/text?bookid=1001&chapid=1", null));
		assertEquals(served("1001", 1), new String(Files.readAllBytes(target.toPath()), "UTF-8"));
	}

	@Test
	public void addToShelfOnceThenSaysItIsThere() {
		String book = "{\"bookid\":\"1002\",\"bookname\":\"雨夜书店\"}";
		// isExistBookShelf answers with the strings "0" and "1", not booleans.
		assertEquals("0", bridge.isExistBookShelf("1002"));
		bridge.add_booktoshelf(book);
		// The toast is posted to the main looper, so the looper must be idled before the toast
		// text is read.
		shadowOf(store.getMainLooper()).idle();
		assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", bridge.isExistBookShelf("1002"));
		bridge.add_booktoshelf(book);
		shadowOf(store.getMainLooper()).idle();
		assertEquals("书架上已存在本书", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVipChapterEndsOnThePurchasePage() throws Exception {
		// Chapter 4 is a VIP chapter: the purchase screen gets the purchase URL for book 1001
		// chapter 4, and no chapter file is written.
		Intent purchase = read("1001", 4);

		assertEquals(QRPurchaseWebActivity.class.getName(), purchase.getComponent().getClassName());
		assertEquals(DownloadUtils.getPurchaseUrl("1001", "4"), purchase.getStringExtra("url"));
		assertEquals("本章为VIP章节，请购买后阅读", ShadowToast.getTextOfLatestToast());
		assertNull(stored("1001", 4));
	}

	@Test
	public void aStoredChapterListIsUsedWithoutDownloadingIt() throws Exception {
		DbManager manager = DbManager.getInstance(QReaderApplication.appContext);
		SQLiteDatabase db = manager.getDatabase();
		ContentValues row = new ContentValues();
		row.put("bookid", "1001");
		row.put("chapid", 1);
		row.put("chapname", "本地存的第一章");
		row.put("isvip", 0);
		db.insert("chapter", null, row);
		// Closing the manager makes the code under test reopen the database and see the inserted
		// row.
		manager.close();

		Intent reader = read("1001", 1);

		assertEquals("本地存的第一章", reader.getStringExtra("chaptername"));
		// A list of exactly one chapter shows that the stored row was used instead of the server's
		// list.
		assertEquals(1, ChapterPayResultHandler.loadChapterList("1001").getChapterinfos().size());
		assertEquals(served("1001", 1), stored("1001", 1));
	}

	@Test
	public void aTamperedResourceGivesNoAddress() throws Exception {
		// While the server's static tamperPayRes flag is set, read starts no activity and shows
		// the bad-address toast; finally clears the flag so it cannot affect later tests.
		BookServer.tamperPayRes = true;
		try {
			assertNull(read("1001", 1));
		} finally {
			BookServer.tamperPayRes = false;
		}
		assertEquals("下载地址有误，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertNull(stored("1001", 1));
	}

	@Test
	public void prefetchStoresReadableChaptersAndClearsItsKey() throws Exception {
		// Opening chapter 1 first stores the chapter list that loadChapterList reads back.
		read("1001", 1);
		QReaderChapListInfo chapters = ChapterPayResultHandler.loadChapterList("1001");
		String key = "1001_downloadChap_advance";
		ActiveDownloads.activeKeys.add(key);

		// Both chapters 3 and 4 are asked for, but only 3 is written, since 4 is the VIP chapter;
		// waitFor polls until downloadChapters has removed the key.
		DownloadUtils.downloadChapters(chapters, "1001", new int[] { 3, 4 }, 4);
		MainLooper.waitFor(() -> !ActiveDownloads.activeKeys.contains(key));

		assertEquals(served("1001", 3), stored("1001", 3));
		assertFalse(new File(ChapterPayResultHandler.chapterFilePath("1001", "4")).exists());
	}
}
