/*
 * Robolectric tests that drive the chapter-list screen the way the app does: start it through its
 * own launch() from a bare host activity, then read its views and the intents it starts. The first
 * test seeds the chapter table and one chapter file through Books. It then checks the count text,
 * the adapter's order of chapter ids, the sort toggle and its icon, and that picking a chapter
 * already on disk opens the page reader. The second test starts with no stored list. It first
 * expects the toasts that hold a download back, then runs BookServer and waits on the main looper
 * until the list loads and a missing chapter is fetched before the reader opens.
 */
package com.bj.soft.hreader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bj.soft.hreader.MainLooper;
import com.bj.soft.hreader.bean.QReaderChapInfo;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.page.HReaderPageReaderActivity;
import com.bj.soft.hreader.server.BookServer;
import com.yxxinglin.xzid1636.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** HReaderChapListActivity started through its launch(). */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
	/**
	 * launch() only records its intent on the host's shadow. Replaying that intent into a new
	 * controller gives the list screen exactly the extras launch put there.
	 */
	static HReaderChapListActivity launch(String bookId, int chapId) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		HReaderChapListActivity.launch(host, bookId, chapId, Books.info(bookId));
		Intent it = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(HReaderChapListActivity.class, it).setup().get();
	}

	static String text(Activity a, String id) {
		return ((TextView) Books.view(a, id)).getText().toString();
	}

	/**
	 * Joins the chapter ids in adapter order, so three chapters ascending read "123" and
	 * descending read "321". This only stays unambiguous while ids are single digits.
	 */
	static String ids(ListView list) {
		String ids = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids += ((QReaderChapInfo) list.getAdapter().getItem(i)).getChapId();
		}
		return ids;
	}

	/**
	 * Reports the resource the sort icon's drawable was created from, so the tests can tell the
	 * ascending icon from the descending one.
	 */
	static int sortIcon(Activity a) {
		return shadowOf(((ImageView) Books.view(a, "iv_chapter_sort")).getDrawable()).getCreatedFromResId();
	}

	/** The stored list, sorted both ways; a chapter on disk opens the reader. */
	@Test
	public void storedListSortsBothWaysAndOpensTheChosenChapter() throws Exception {
		// Chapters 1 and 2 have isvip 0 and chapter 3 has isvip 1. Only chapter 1 gets a file on
		// disk.
		Books.storeList("b2", 0, 0, 1);
		Books.writeChapter("b2", 1, 10);
		HReaderChapListActivity a = launch("b2", 2);
		ListView list = Books.view(a, "listview");
		assertEquals("共3章", text(a, "tv_total_chapter"));
		assertEquals("123", ids(list));
		Books.view(a, "iv_chapter_sort").performClick();
		assertEquals("321", ids(list));
		assertEquals(R.drawable.hreader_chapter_sort_desc, sortIcon(a));
		Books.view(a, "iv_chapter_sort").performClick();
		assertEquals("123", ids(list));
		assertEquals(R.drawable.hreader_chapter_sort_asc, sortIcon(a));
		// A third click turns the list descending again, so the positions hold chapters 3, 2, 1.
		// Position 2 is therefore chapter 1, the one written to disk, and the reader is expected
		// to start at once.
		Books.view(a, "iv_chapter_sort").performClick();

		list.performItemClick(null, 2, 2);
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(HReaderPageReaderActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1, read.getIntExtra("chapterid", 0));
		assertTrue(a.isFinishing());
	}

	/** No stored list: the toasts that hold the download back, then the list downloads; a chapter not on disk is fetched. */
	@Test
	public void missingListIsDownloadedAndChapterFetchedBeforeOpening() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, launch is expected to toast the network warning. The original
		// NetworkInfo is kept so it can be restored before the next launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch("1001", 1);
		assertEquals("糟糕，网络有点不对劲，请检查网络是否连接", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		ActiveDownloads.activeKeys.clear();
		// Ten unrelated keys in activeKeys are expected to give the same "downloading" toast as
		// the book's own key does at the next launch.
		for (int i = 0; i < 10; i++) {
			ActiveDownloads.activeKeys.add("k" + i);
		}
		// The toast record is reset so that the latest toast can only come from the launch that
		// follows.
		ShadowToast.reset();
		launch("1001", 1);
		assertEquals("下载中，请等待...", ShadowToast.getTextOfLatestToast());
		ActiveDownloads.activeKeys.clear();
		ActiveDownloads.activeKeys.add("1001");
		ShadowToast.reset();
		launch("1001", 1);
		assertEquals("下载中，请等待...", ShadowToast.getTextOfLatestToast());
		ActiveDownloads.activeKeys.clear();

		// BookServer answers the list request. waitFor keeps the main looper running until the
		// total text is filled, which here means four chapters.
		BookServer.start();
		final HReaderChapListActivity a = launch("1001", 1);
		MainLooper.waitFor(() -> text(a, "tv_total_chapter").length() > 0);
		assertEquals("共4章", text(a, "tv_total_chapter"));
		assertTrue(ActiveDownloads.activeKeys.isEmpty());
		((ListView) Books.view(a, "listview")).performItemClick(null, 1, 1);
		MainLooper.waitFor(a::isFinishing);
		Intent read = shadowOf(a).getNextStartedActivity();
		assertEquals(2, read.getIntExtra("chapterid", 0));
		assertTrue(new File(ChapterPayResultHandler.chapterFilePath("1001", "2")).exists());
	}
}
