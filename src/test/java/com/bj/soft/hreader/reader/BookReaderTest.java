/*
 * Opens HReaderBookActivity with its extras on chapters written to disk. Tests check the strings
 * drawn onto its nextCanvas, the page string from Books.page, and the popups, dialogs and
 * activities it starts. Pages are turned by touches, volume keys and menu buttons. Progress is
 * saved on pause, and the menus open other screens and the style panel. Chapters that are not on
 * disk go through the local book server's pay check, and tamperPayRes makes that check return a
 * damaged answer.
 */
package com.bj.soft.hreader.reader;

import static android.view.KeyEvent.KEYCODE_VOLUME_DOWN;
import static android.view.KeyEvent.KEYCODE_VOLUME_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bj.soft.hreader.MainLooper;
import com.bj.soft.hreader.bookstore.QRPurchaseWebActivity;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.server.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** HReaderBookActivity as the manifest declares it, started with its extras. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

	/** Three chapters on disk with 3, 5 and 4 pages on the test screen. */
	static void book() throws Exception {
		Books.storeList("b1", 0, 0, 0);
		Books.writeChapter("b1", 1, 180);
		Books.writeChapter("b1", 2, 300);
		Books.writeChapter("b1", 3, 240);
	}

	@Test
	public void opensChapterPaginatedWithHelpOnFirstOpen() throws Exception {
		book();
		HReaderBookActivity a = Books.open("b1", 2, 0);
		String drawn = Books.texts(a.nextCanvas);
		// The drawn strings are joined with '|'. They start with chapter 2's first line and
		// include the chapter title, the page 1/5, the chapter 2/3 and a two-digit clock time.
		assertTrue(drawn, drawn.startsWith("第2章第0行|") && drawn.contains("|第2章|") && drawn.contains("|1/5页|")
				&& drawn.contains("|2/3章节|") && drawn.matches("(?s).*\\|\\d\\d:\\d\\d\\|.*"));
		// opened without its page positions, the chapter still draws
		BookPager pager = new BookPager(a, a.screenWidth, a.screenHeight);
		pager.initPaints();
		pager.openBookFile(ChapterPayResultHandler.chapterFilePath("b1", "2"), 0, false);
		Canvas canvas = new Canvas(Bitmap.createBitmap(a.screenWidth, a.screenHeight, Bitmap.Config.RGB_565));
		pager.draw(canvas, true);
		assertTrue(Books.texts(canvas).startsWith("第2章第0行|"));
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		Books.view(help.getWindow().getDecorView(), "iv_help_img").performClick();
		assertFalse(help.isShowing());
		// Once the help dialog closes, the top menu popup is showing. A second open leaves the
		// same dialog as the latest, because no new help dialog appears.
		assertTrue(Books.popup(a, "topMenuPopup").isShowing());
		Books.open("b1", 1, 0);
		assertSame(help, ShadowDialog.getLatestDialog());
	}

	@Test
	public void turnsPagesByTapsSwipesAndKeysAndSavesProgressOnPause() throws Exception {
		book();
		ActivityController<HReaderBookActivity> c = Books.start("b1", 1, 0);
		HReaderBookActivity a = c.get();
		int w = a.screenWidth;
		// A touch at the right side turns to the second of chapter 1's three pages.
		Books.touch(a, w - 10, w - 10);
		String page2 = Books.page(a);
		assertTrue(page2, page2.endsWith(" 2/3页"));
		// Pause saves chapter id 1 and the renderer's buffer start offset as the last read
		// position.
		c.pause().resume();
		assertEquals(1, ResourceUtils.getLastReadInfo("b1").mChapId);
		assertEquals(a.pageRenderer.getBufBegin(), ResourceUtils.getLastReadInfo("b1").mLastOffSet);
		Books.touch(a, 10, 10);
		assertEquals("1@0 1/3页", Books.page(a));
		// A back turn on the first page of the first chapter shows a toast and leaves the page
		// unchanged.
		Books.touch(a, 10, 10);
		assertEquals("当前为第一页", ShadowToast.getTextOfLatestToast());
		assertEquals("1@0 1/3页", Books.page(a));
		Books.touch(a, w - 20, 20);
		assertEquals(page2, Books.page(a));
		Books.key(a, KEYCODE_VOLUME_DOWN);
		// the curl's old page is the page the key left
		assertEquals(page2.replaceAll(".* ", ""), Books.texts(a.nextCanvas).replaceAll("(?s).*\\|(\\d+/\\d+页)\\|.*", "$1"));
		// The second key crosses into chapter 2's first page, and volume up returns to chapter 1's
		// last page.
		Books.key(a, KEYCODE_VOLUME_DOWN);
		assertEquals("2@0 1/5页", Books.page(a));
		Books.key(a, KEYCODE_VOLUME_UP);
		String last = Books.page(a);
		assertTrue(last, last.endsWith(" 3/3页"));

		// An offset of 100000 is past the chapter text, so the reader opens on the last page, 4/4.
		// Turning forward there shows the end dialog, and its positive button finishes the
		// activity.
		HReaderBookActivity end = Books.open("b1", 3, 100000);
		assertTrue(Books.page(end).endsWith(" 4/4页"));
		Books.touch(end, w - 10, w - 10);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainLooper.waitFor(end::isFinishing);
		assertTrue(end.isFinishing());
	}

	@Test
	public void menusOpenTheirScreensAndPanels() throws Exception {
		book();
		HReaderBookActivity a = Books.open("b1", 2, 0);
		int w = a.screenWidth;
		Books.touch(a, w - 10, w - 10);
		// Remembers the buffer start of page 2 to show later that a font change keeps the reading
		// position.
		int offset = a.pageRenderer.getBufBegin();
		Books.touch(a, w / 2, w / 2);
		PopupWindow top = Books.popup(a, "topMenuPopup"), bottom = Books.popup(a, "bottomMenuPopup");
		assertTrue(top.isShowing() && bottom.isShowing());
		assertEquals("第2章", ((TextView) Books.view(bottom.getContentView(), "tv_title")).getText().toString());
		Books.click(top, "tv_top_vip_right");
		assertEquals("QRVIPWebActivity", started(a));
		Books.click(bottom, "tab_directory");
		assertEquals("HReaderChapListActivity", started(a));
		Books.click(bottom, "tab_setting");
		assertEquals("HReaderSettingAct", started(a));

		// The font tab opens the style panel and hides the bottom menu. The selected background
		// gets a border of 2: index 1 at first, then the default, then index 3. Choosing index 3
		// also sets text colour index 3.
		Books.click(bottom, "tab_fontsize");
		PopupWindow panel = a.settingPopup;
		assertTrue(panel.isShowing() && !bottom.isShowing());
		assertEquals(Arrays.asList(0, 2, 0, 0, 0), borders(panel));
		Books.click(panel, "iv_bg_default");
		assertEquals(Arrays.asList(2, 0, 0, 0, 0), borders(panel));
		Books.click(panel, "iv_bg_3");
		assertEquals(Arrays.asList(0, 0, 0, 2, 0), borders(panel));
		assertEquals(3, ReaderStyle.getBgIndex());
		assertEquals(3, ReaderSettings.getTextColorIndex());
		int size = ReaderSettings.getFontSize();
		// Adds 2 to the font size, updates the panel label, and keeps the buffer start offset.
		Books.click(panel, "btnFontAdd");
		assertEquals(size + 2, ReaderSettings.getFontSize());
		assertEquals(String.valueOf(size + 2), ((TextView) Books.view(panel.getContentView(), "hreader_tv_font_size")).getText().toString());
		assertEquals(offset, a.pageRenderer.getBufBegin());
		Books.touch(a, 10, 10);
		Books.touch(a, 10, 10);
		Books.touch(a, w / 2, w / 2);
		Books.click(Books.popup(a, "bottomMenuPopup"), "tab_fontsize");
		// After two back turns and a smaller font, the reader is on chapter 2's first page again.
		Books.click(a.settingPopup, "btnFontJIAN");
		assertEquals("2@0 1/5页", Books.page(a));

		// The light tab turns night mode on and changes its label. tv_next and tv_pre open the
		// first page of the next or previous chapter.
		Books.click(Books.popup(a, "bottomMenuPopup"), "tab_light");
		assertTrue(ReaderSettings.isReadNightMode());
		assertEquals("白天", ((TextView) Books.view(Books.popup(a, "bottomMenuPopup").getContentView(), "tvlight")).getText().toString());
		Books.click(Books.popup(a, "bottomMenuPopup"), "tv_next");
		assertEquals("3@0 1/4页", Books.page(a));
		Books.click(Books.popup(a, "bottomMenuPopup"), "tv_pre");
		assertEquals("2@0 1/5页", Books.page(a));
	}

	static String started(HReaderBookActivity a) {
		// Drops the package part of the started activity's class name.
		return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/**
	 * Reads the borderWidth field of the five background views by reflection, in panel order.
	 */
	static List<Integer> borders(PopupWindow panel) {
		List<Integer> widths = new ArrayList<Integer>();
		for (String id : new String[] { "iv_bg_default", "iv_bg_1", "iv_bg_2", "iv_bg_3", "iv_bg_4" }) {
			widths.add((Integer) ReflectionHelpers.getField(Books.view(panel.getContentView(), id), "borderWidth"));
		}
		return widths;
	}

	@Test
	public void missingChapterIsPaidForDownloadedOpenedAndNeighbourPrefetched() throws Exception {
		BookServer.start();
		// Chapter 4 is the VIP one, and only chapter 1, with 20 lines, is on disk. The key fetches
		// chapter 2, and the wait then lasts until chapter 3's file exists and the key
		// "1001_downloadChap_advance" has left the active downloads.
		Books.storeList("1001", 0, 0, 0, 1);
		Books.writeChapter("1001", 1, 20);
		final HReaderBookActivity a = Books.open("1001", 1, 0);
		Books.key(a, KEYCODE_VOLUME_DOWN);
		MainLooper.waitFor(() -> a.mChapId == 2);
		assertEquals("2@0 1/1页", Books.page(a));
		final File third = new File(ChapterPayResultHandler.chapterFilePath("1001", "3"));
		MainLooper.waitFor(() -> third.exists() && !ActiveDownloads.activeKeys.contains("1001_downloadChap_advance"));
		assertTrue(third.exists());
	}

	/** Forward and back again give the same pages, with the same numbers, also across chapters. */
	@Test
	public void pagingBackShowsThePagesOfPagingForward() throws Exception {
		book();
		HReaderBookActivity a = Books.open("b1", 2, 0);
		List<String> seen = new ArrayList<String>();
		seen.add(Books.page(a));
		// Six forward presses from chapter 2 pass its five pages, then show pages 1 and 2 of
		// chapter 3. Going back must show the same page strings in reverse order.
		for (int i = 0; i < 6; i++) {
			Books.key(a, KEYCODE_VOLUME_DOWN);
			seen.add(Books.page(a));
		}
		assertTrue(seen.toString(), seen.get(5).startsWith("3@0 1/4页") && seen.get(6).endsWith(" 2/4页"));
		for (int i = 5; i >= 0; i--) {
			Books.key(a, KEYCODE_VOLUME_UP);
			assertEquals(seen.get(i), Books.page(a));
		}
		Books.key(a, KEYCODE_VOLUME_UP);
		assertTrue(Books.page(a).endsWith(" 3/3页"));
		// tv_pre opens the previous chapter's first page even from the middle of a chapter.
		a.stepNextChapter();
		Books.key(a, KEYCODE_VOLUME_DOWN);
		a.showBottomMenu();
		Books.click(Books.popup(a, "bottomMenuPopup"), "tv_pre");
		assertEquals("1@0 1/3页", Books.page(a));
	}

	/** A chapter not on disk goes through the pay check: a VIP one opens the purchase page, a damaged answer stays put. */
	@Test
	public void chapterNotOnDiskGoesThroughThePayCheck() throws Exception {
		BookServer.start();
		Books.storeList("1001", 0, 0, 0, 1);
		Books.writeChapter("1001", 3, 20);
		// Going forward from chapter 3, which is on disk, reaches VIP chapter 4. The purchase URL
		// names chapid 4, a toast appears, and the page stays on 3@0 1/1页.
		final HReaderBookActivity a = Books.open("1001", 3, 0);
		Books.key(a, KEYCODE_VOLUME_DOWN);
		MainLooper.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent buy = shadowOf(a).getNextStartedActivity();
		assertEquals(QRPurchaseWebActivity.class.getName(), buy.getComponent().getClassName());
		assertTrue(buy.getStringExtra("url").contains("/book/buy?bookid=1001&chapid=4"));
		assertEquals("本章为VIP章节，请购买后阅读", ShadowToast.getTextOfLatestToast());
		assertEquals("3@0 1/1页", Books.page(a));

		// With damaged pay answers, a seek to chapter 2 shows the download-address toast, leaves
		// the page where it is and writes no chapter-2 file. The finally block clears the static
		// flag so later tests get normal answers.
		BookServer.tamperPayRes = true;
		try {
			a.showBottomMenu();
			SeekBar bar = Books.view(Books.popup(a, "bottomMenuPopup").getContentView(), "sb_progress");
			bar.setProgress(5000);
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
			MainLooper.waitFor(() -> "下载地址有误，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			BookServer.tamperPayRes = false;
		}
		assertEquals("下载地址有误，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertEquals("3@0 1/1页", Books.page(a));
		assertFalse(new File(ChapterPayResultHandler.chapterFilePath("1001", "2")).exists());
	}
}
