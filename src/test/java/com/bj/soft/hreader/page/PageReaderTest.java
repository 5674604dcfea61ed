/*
 * Opens the paged reader the way the app reaches it and checks what the reader shows and stores.
 * Before each test, writeBook adds three free chapter rows for book 80001 and writes a 60-line
 * UTF-8 file for each chapter. The start method fires HReaderBookActivity.startReaderActivity from
 * a plain host activity and builds the reader from the intent that call started. Tests then drive
 * the reader with touches, key events, menu clicks and dialogs. They check the loader's chapter
 * position and page index, and the text that drawing the page view records on a ShadowCanvas.
 * Settings changed by one step, such as night mode, font size, volume paging or page model, are
 * read back by later steps of the same test.
 */
package com.bj.soft.hreader.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bj.soft.hreader.MainLooper;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.app.QReaderLoginActivity;
import com.bj.soft.hreader.bean.QReaderBookLastRead;
import com.bj.soft.hreader.bean.QReaderChapPayStatus;
import com.bj.soft.hreader.bookstore.QRPurchaseWebActivity;
import com.bj.soft.hreader.db.DbManager;
import com.bj.soft.hreader.download.ActiveDownloads;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.page.page.PageLoader;
import com.bj.soft.hreader.page.page.PageView;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.reader.ChapterPayResultHandler;
import com.bj.soft.hreader.reader.HReaderBookActivity;
import com.bj.soft.hreader.reader.ReaderSettings;
import com.bj.soft.hreader.reader.ReaderStyle;
import com.bj.soft.hreader.server.BookServer;
import com.yxxinglin.xzid1636.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The page reader opened as the app opens it, on a three-chapter book whose chapter files are on disk. */
@RunWith(RobolectricTestRunner.class)
public class PageReaderTest {
	/**
	 * The book id shared by seeding and opening. Chapter ids 1 to 3 become loader positions 0 to
	 * 2, so open(2) is checked with assertAt(a, 1, 0).
	 */
	static final String BOOK = "80001";

	@Before
	public void writeBook() throws Exception {
		// Empties the static set of active download keys so that keys from an earlier test in the
		// same process do not carry over.
		ActiveDownloads.activeKeys.clear();
		for (int id = 1; id <= 3; id++) {
			// Each row has isvip 0, so all three chapters are free. The chapter name is the title
			// string built from the id.
			DbManager.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL(
					"insert into chapter (bookid, chapid, chapname, isvip) values (?, ?, ?, 0)", new Object[] { BOOK, id, "第" + id + "章" });
			StringBuilder text = new StringBuilder();
			// Writes 60 lines of the form 第{id}章第{line}行, which is more than one page holds, so
			// every chapter splits into several pages (the first test asserts more than one).
			for (int line = 1; line <= 60; line++) {
				text.append("第").append(id).append("章第").append(line).append("行\n");
			}
			// Places the text at the path ChapterPayResultHandler gives for the chapter, so the
			// reader finds it already on disk. mkdirs creates the book folder the first time.
			File file = new File(ChapterPayResultHandler.chapterFilePath(BOOK, String.valueOf(id)));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Uses the app's own launch call so the intent carries the extras the app sets, and takes the
	 * intent that the host activity started. Idling the main looper runs the posted loading work
	 * before returning. The controller is returned so callers can drive the lifecycle, for example
	 * pause.
	 */
	static ActivityController<HReaderPageReaderActivity> start(String bookId, int chapId) {
		QReaderBookInfo info = new QReaderBookInfo();
		info.mBookId = bookId;
		info.mBookName = "测试书";
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		HReaderBookActivity.startReaderActivity(shelf, info, bookId, chapId, "第" + chapId + "章", 0);
		ActivityController<HReaderPageReaderActivity> reader = Robolectric.buildActivity(HReaderPageReaderActivity.class,
				shadowOf(shelf).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return reader;
	}

	static HReaderPageReaderActivity open(int chapId) {
		return start(BOOK, chapId).get();
	}

	/**
	 * Sends a down event at x1 and an up event at x2 at the same height, 10 ms apart. When x1 is
	 * greater than x2 this is a leftward swipe, and equal values make a tap. Idling afterwards
	 * runs any posted page turn.
	 */
	static void touch(View view, float x1, float x2, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x2, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A tap on the page view read_pv_page, so it goes through the reader's tap zones.
	 */
	static void tap(HReaderPageReaderActivity a, float x, float y) {
		touch(a.findViewById(R.id.read_pv_page), x, x, y);
	}

	/** chapter position and page of the loader */
	static void assertAt(HReaderPageReaderActivity a, int pos, int page) {
		// Both values are zero-based: position 0 is chapter id 1, and page 0 is the first page.
		assertEquals(pos, a.mPageLoader.getChapterPos());
		assertEquals(page, a.mPageLoader.getCurrentPageChapter());
	}

	/**
	 * Draws the page view into a new bitmap-backed canvas and returns the first recorded text
	 * event equal to the given line, which gives tests its paint size and colour. If the line is
	 * not on the current page, the method fails.
	 */
	static ShadowCanvas.TextHistoryEvent drawnLine(HReaderPageReaderActivity a, String text) {
		PageView page = a.findViewById(R.id.read_pv_page);
		Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
		page.draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			if (text.equals(shadow.getDrawnTextEvent(i).text)) {
				return shadow.getDrawnTextEvent(i);
			}
		}
		throw new AssertionError("not drawn: " + text);
	}

	@Test
	public void opensTheChapterAsPagesWithTitleAndHelpOnFirstOpenOnly() {
		// Opening chapter id 2 lands on loader position 1, page 0.
		HReaderPageReaderActivity a = open(2);
		assertEquals("测试书", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
		assertAt(a, 1, 0);
		assertTrue(a.mPageLoader.getTotalPageChapter() > 1);
		// The first line of chapter 2 must be drawn with the saved font size and the content
		// colour for the saved colour index.
		ShadowCanvas.TextHistoryEvent line = drawnLine(a, "第2章第1行");
		assertEquals(ReaderSettings.getFontSize(), line.paint.getTextSize(), 0.01);
		assertEquals(ReaderStyle.loadContentColor(ReaderSettings.getTextColorIndex()), line.paint.getColor());

		// The help dialog appears on the first open, and a click on its image closes it.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.iv_help_img).performClick();
		assertFalse(help.isShowing());
		// Counts the dialogs shown so far and opens the reader again. An unchanged count means the
		// second open showed no help.
		int shown = ShadowDialog.getShownDialogs().size();
		open(1);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void swipesAndVolumeKeysTurnPages() {
		HReaderPageReaderActivity a = open(1);
		View page = a.findViewById(R.id.read_pv_page);
		// A swipe from 250 to 50 moves left and goes to the next page, and the reverse swipe
		// returns to page 0.
		touch(page, 250, 50, 300);
		assertAt(a, 0, 1);
		touch(page, 50, 250, 300);
		assertAt(a, 0, 0);
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		// With volume paging off, onKeyDown returns false and the page stays as it was.
		DownloadUtils.setVolumePage(false);
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key));
		DownloadUtils.setVolumePage(true);
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key);
		assertAt(a, 0, 1);
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, key);
		assertAt(a, 0, 0);
		// With qr_page_model set to 4, the volume key is consumed (returns true), but the page
		// does not move and a toast appears instead.
		DownloadUtils.putInt("qr_page_model", 4);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, key));
		assertAt(a, 0, 0);
		assertEquals("滚动模式暂不支持音量键翻页，请您切换模式", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuButtonsMoveThroughTheBookAndBackClosesTheMenuFirst() {
		HReaderPageReaderActivity a = open(1);
		// A tap in the middle of the lower page opens both the toolbar and the bottom menu.
		tap(a, 160, 400);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_toolbar).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.read_ll_bottom_menu).getVisibility());
		// The first back press only hides the menu and leaves the activity running.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, a.findViewById(R.id.ll_toolbar).getVisibility());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.read_tv_next_chapter).performClick();
		assertAt(a, 1, 0);
		a.findViewById(R.id.read_tv_pre_chapter).performClick();
		assertAt(a, 0, 0);

		// The maximum is 2 for three chapters, counted from 0. onProgressChanged only updates the
		// tip to progress+1 over the count, giving "3/3". The jump happens in onStopTrackingTouch,
		// and the bar then keeps progress 2.
		SeekBar bar = a.findViewById(R.id.read_sb_chapter_progress);
		assertEquals(2, bar.getMax());
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onProgressChanged(bar, 2, true);
		assertEquals("3/3", ((TextView) a.findViewById(R.id.read_tv_page_tip)).getText().toString());
		seek.onStopTrackingTouch(bar);
		assertAt(a, 2, 0);
		assertEquals(2, bar.getProgress());

		// The catalog lists the 3 chapters, and clicking item 1 opens position 1 at its first
		// page.
		a.findViewById(R.id.read_tv_category).performClick();
		AlertDialog catalog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, catalog.getListView().getAdapter().getCount());
		shadowOf(catalog).clickOnItem(1);
		assertAt(a, 1, 0);

		a.findViewById(R.id.read_tv_setting).performClick();
		assertTrue(a.mSettingDialog.isShowing());

		// With the menu already hidden and the dialog dismissed, back now finishes the activity.
		a.mSettingDialog.dismiss();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void nightModeButtonSwitchesLabelSettingAndPageColours() {
		HReaderPageReaderActivity a = open(1);
		TextView night = a.findViewById(R.id.read_tv_night_mode);
		// The button label and the night setting switch together. In night mode the page text uses
		// the night font colour resource, and switching back restores the content colour.
		assertEquals("夜间", night.getText().toString());
		night.performClick();
		assertEquals("日间", night.getText().toString());
		assertTrue(ReaderSettings.isReadNightMode());
		assertEquals(a.getResources().getColor(R.color.qreader_night_font_model), drawnLine(a, "第1章第1行").paint.getColor());
		night.performClick();
		assertFalse(ReaderSettings.isReadNightMode());
		assertEquals(ReaderStyle.loadContentColor(ReaderSettings.getTextColorIndex()), drawnLine(a, "第1章第1行").paint.getColor());
	}

	@Test
	public void settingDialogAppliesFontSizeAndBackgroundAtOnce() {
		HReaderPageReaderActivity a = open(1);
		// Turns night mode on first, so the background step later can show it being turned off.
		a.findViewById(R.id.read_tv_night_mode).performClick();
		int size = ReaderSettings.getFontSize();
		int pages = a.mPageLoader.getTotalPageChapter();
		a.findViewById(R.id.read_tv_setting).performClick();
		HReaderSettingDialog dialog = a.mSettingDialog;
		// Four clicks raise the size by 8, so each click adds 2. The label and the drawn text size
		// follow at once, and the larger text needs more pages. One decrease click then leaves
		// size+6.
		for (int i = 0; i < 4; i++) {
			dialog.findViewById(R.id.btnFontAdd).performClick();
		}
		assertEquals(String.valueOf(size + 8), ((TextView) dialog.findViewById(R.id.hreader_tv_font_size)).getText().toString());
		assertEquals(size + 8, drawnLine(a, "第1章第1行").paint.getTextSize(), 0.01);
		assertTrue(a.mPageLoader.getTotalPageChapter() > pages);
		dialog.findViewById(R.id.btnFontJIAN).performClick();
		assertEquals(size + 6, ReaderSettings.getFontSize());

		// a background chosen in night mode brings the day back
		dialog.findViewById(R.id.iv_bg_2).performClick();
		// The iv_bg_2 view sets background index 2.
		assertEquals(2, ReaderStyle.getBgIndex());
		assertFalse(ReaderSettings.isReadNightMode());
		assertEquals("夜间", ((TextView) a.findViewById(R.id.read_tv_night_mode)).getText().toString());
		assertEquals(ReaderStyle.loadContentColor(ReaderSettings.getTextColorIndex()), drawnLine(a, "第1章第1行").paint.getColor());
	}

	@Test
	public void brightnessWakeLockAndProgressSavedOnPauseAndResumed() {
		// The stored light level 30 is used instead of the system brightness, so the window gets
		// its own brightness rather than BRIGHTNESS_OVERRIDE_NONE. A wake lock is held while
		// reading.
		DownloadUtils.putBoolean("pre_key_follow_setting_light", false);
		DownloadUtils.putInt("pre_key_screen_light", 30);
		ActivityController<HReaderPageReaderActivity> reader = start(BOOK, 2);
		HReaderPageReaderActivity a = reader.get();
		float own = a.getWindow().getAttributes().screenBrightness;
		assertNotEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, own, 0.001);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// A change notice for the system screen_brightness setting makes the window fall back to
		// BRIGHTNESS_OVERRIDE_NONE.
		a.getContentResolver().notifyChange(Settings.System.getUriFor("screen_brightness"), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, a.getWindow().getAttributes().screenBrightness, 0.001);

		// Two taps at the right edge turn two pages. Pausing then releases the wake lock and saves
		// chapter id 2 with offset 2, and reopening chapter 2 returns to page 2.
		tap(a, 310, 100);
		tap(a, 310, 100);
		assertAt(a, 1, 2);
		reader.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		QReaderBookLastRead last = ResourceUtils.getLastReadInfo(BOOK);
		assertEquals(2, last.mChapId);
		assertEquals(2, last.mLastOffSet);
		assertAt(open(2), 1, 2);
	}

	@Test
	public void tapZonesTurnAtTheEdgesAndOpenTheMenuBelowTheTopThird() {
		HReaderPageReaderActivity a = open(1);
		// Following the test name, a centre tap at y 50 is in the top third and neither turns a
		// page nor opens the menu. Edge taps turn forward on the right and back on the left. Only
		// the centre tap at y 400 opens the toolbar.
		tap(a, 160, 50);
		assertAt(a, 0, 0);
		assertEquals(View.GONE, a.findViewById(R.id.ll_toolbar).getVisibility());
		tap(a, 310, 400);
		assertAt(a, 0, 1);
		assertEquals(View.GONE, a.findViewById(R.id.ll_toolbar).getVisibility());
		tap(a, 10, 400);
		assertAt(a, 0, 0);
		tap(a, 160, 400);
		assertAt(a, 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_toolbar).getVisibility());
	}

	@Test
	public void pagesTurnAcrossChapterBoundariesBothWaysAndStopAtTheEnds() throws Exception {
		HReaderPageReaderActivity a = open(1);
		// Going back from the first page of the first chapter shows a toast and leaves the
		// position unchanged.
		tap(a, 10, 100);
		assertEquals("没有上一章了", ShadowToast.getTextOfLatestToast());
		assertAt(a, 0, 0);
		// LAST_PAGE opens page total-1. Going forward from there crosses to page 0 of the next
		// chapter, and going back returns to the same last page.
		a.mPageLoader.skipToChapter(0, PageLoader.LAST_PAGE);
		int last = a.mPageLoader.getCurrentPageChapter();
		assertEquals(a.mPageLoader.getTotalPageChapter() - 1, last);
		tap(a, 310, 100);
		assertAt(a, 1, 0);
		tap(a, 10, 100);
		assertAt(a, 0, last);

		// a chapter grown a line at a time gets a second page only for the line past a full first page
		File third = new File(ChapterPayResultHandler.chapterFilePath(BOOK, "3"));
		// Rewrites chapter 3 one numbered line longer on each pass and reloads it at LAST_PAGE,
		// until it no longer fits one page. The loader then sits on page 1, which must show the
		// last number written.
		StringBuilder text = new StringBuilder();
		int lines = 0;
		do {
			Files.write(third.toPath(), text.append(++lines).append('\n').toString().getBytes(StandardCharsets.UTF_8));
			a.mPageLoader.skipToChapter(2, PageLoader.LAST_PAGE);
		} while (a.mPageLoader.getTotalPageChapter() == 1);
		assertAt(a, 2, 1);
		drawnLine(a, String.valueOf(lines));
		// Turning forward past the last page of the last chapter shows the end dialog, and its
		// positive button finishes the activity.
		tap(a, 310, 100);
		AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(end.isShowing());
		assertEquals("该书已阅读到最后一页,去看看其它图书吧！", shadowOf(end).getMessage().toString());
		end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void payCheckOpensAFreeChapterWithoutFileAndSendsAVipOneToPurchase() throws Exception {
		// Starts the local book server. For book 1001, isvip is id/4 with integer division, giving
		// 0, 0, 0, 1, so only chapter 4 is VIP. Only chapter 1 is on disk, copied from book 80001.
		BookServer.start();
		String book = "1001";
		for (int id = 1; id <= 4; id++) {
			DbManager.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL(
					"insert into chapter (bookid, chapid, chapname, isvip) values (?, ?, ?, ?)", new Object[] { book, id, "章" + id, id / 4 });
		}
		File first = new File(ChapterPayResultHandler.chapterFilePath(book, "1"));
		first.getParentFile().mkdirs();
		Files.copy(new File(ChapterPayResultHandler.chapterFilePath(BOOK, "1")).toPath(), first.toPath());
		HReaderPageReaderActivity a = start(book, 1).get();
		a.mPageLoader.skipToChapter(0, PageLoader.LAST_PAGE);
		// The turn past chapter 1 fetches chapter 2 from the server in the background, and waitFor
		// polls until the position reaches 1.
		tap(a, 310, 100);
		MainLooper.waitFor(() -> a.mPageLoader.getChapterPos() == 1);
		assertAt(a, 1, 0);
		// the chapter beyond is fetched ahead
		MainLooper.waitFor(() -> new File(ChapterPayResultHandler.chapterFilePath(book, "3")).exists());

		// going back to a chapter without its file lands on its last page
		first.delete();
		// The back turn fetches chapter 1 again and must land on its last page.
		tap(a, 10, 100);
		MainLooper.waitFor(() -> a.mPageLoader.getChapterPos() == 0);
		assertEquals(a.mPageLoader.getTotalPageChapter() - 1, a.mPageLoader.getCurrentPageChapter());

		// Going forward from the last page of chapter 3 reaches VIP chapter 4. This starts the
		// purchase activity and shows a toast, while the loader stays on chapter 3's last page.
		a.mPageLoader.skipToChapter(2, PageLoader.LAST_PAGE);
		tap(a, 310, 100);
		MainLooper.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(QRPurchaseWebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("本章为VIP章节，请购买后阅读", ShadowToast.getTextOfLatestToast());
		assertAt(a, 2, a.mPageLoader.getTotalPageChapter() - 1);
	}

	@Test
	public void aBookWithoutAStoredChapterListEndsAtTheFirstTurn() {
		// Book 80002 has no chapter rows, so the very first forward tap shows the end dialog.
		HReaderPageReaderActivity a = start("80002", 1).get();
		tap(a, 310, 100);
		assertEquals("该书已阅读到最后一页,去看看其它图书吧！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void payAnswersOfExpiredLoginOrNoneGoToLoginOrToast() {
		HReaderPageReaderActivity a = open(1);
		// A pay answer with status 100014 sends the user to the login activity. A null answer only
		// shows a toast, and neither answer moves the reader.
		QReaderChapPayStatus expired = new QReaderChapPayStatus();
		expired.mStatus = 100014;
		expired.msg = "登录失效";
		new CheckUserAssert(a, null, a.mBookChapListInfo, 2, 0, false, false).result(expired);
		assertEquals(QReaderLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		new CheckUserAssert(a, null, a.mBookChapListInfo, 2, 0, false, false).result(null);
		assertEquals("系统繁忙，请稍后重试！", ShadowToast.getTextOfLatestToast());
		assertAt(a, 0, 0);
	}
}
