/*
 * Checks that the stored settings the screens share agree. A value written under a preference key
 * through DownloadUtils must read back through the matching getter there and in ReaderSettings or
 * ReaderStyle. Updating a shelf book must keep the add and last-open times it was inserted with.
 * ResourceUtils must find string, id and styleable resources by name, with 0 for an unknown name.
 */
package com.bj.soft.hreader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.bean.QReaderBookInfo;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.reader.ReaderSettings;
import com.bj.soft.hreader.reader.ReaderStyle;
import com.yxxinglin.xzid1636.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored values the screens share: preferences, the book table, resources by name. */
@RunWith(RobolectricTestRunner.class)
public class CoreDataTest {

	/**
	 * The application context, which Robolectric sets up before each test.
	 */
	private final Context ctx = QReaderApplication.appContext;

	@Test
	public void eachPreferenceIsReadUnderTheKeyItIsWrittenUnder() {
		// The defaults are help not yet shown and brightness following the system.
		assertFalse(DownloadUtils.isHelpShown());
		DownloadUtils.setBooleanPref("pre_key_first_show_read_help", true); // as the help dialog stores it
		assertTrue(DownloadUtils.isHelpShown());

		assertTrue(ReaderSettings.isFollowSystem());
		DownloadUtils.putBoolean("pre_key_follow_setting_light", false); // as the setting screen stores it
		// One key backs both getters, so the setting screen and the reader see the same value.
		assertFalse(DownloadUtils.isFollowSystemLight());
		assertFalse(ReaderSettings.isFollowSystem());

		DownloadUtils.putInt("pre_key_screen_light", 77);
		assertEquals(77, DownloadUtils.getScreenLight(ctx));
		assertEquals(77, ReaderSettings.getBrightness());

		DownloadUtils.putBoolean("pre_key_auto_buy", true);
		assertTrue(DownloadUtils.isAutoBuy());
		DownloadUtils.putBoolean("qr_is_show_market", false);
		assertFalse(DownloadUtils.isShowMarket());
		DownloadUtils.putCommonBoolean("hreader_common_night_mode", true);
		assertTrue(DownloadUtils.isNightMode());

		ReaderStyle.setBgIndex(3);
		assertEquals(3, ReaderStyle.getBgIndex());
		// The background index reads back as a plain int preference, with 1 as the default.
		assertEquals(3, DownloadUtils.getIntPref("qr_reader_bg", 1)); // as drawPageBackground reads it
		ReaderStyle.setFontStyle("font_kai");
		assertEquals("font_kai", ReaderStyle.getFontStyle());

		ReaderSettings.setNightMode(true);
		assertTrue(ReaderSettings.isReadNightMode());
		DownloadUtils.setVolumePage(false);
		assertFalse(DownloadUtils.isVolumePageTurn());
	}

	@Test
	public void theBookTableInsertsFindsAndUpdatesABook() {
		assertNull(DownloadUtils.findBookOnShelf("7"));
		QReaderBookInfo book = new QReaderBookInfo();
		book.mBookId = "7";
		book.mBookName = "旧名";
		book.mAddTime = 1000L;
		book.mLastOpenTime = 2000L;
		book.mChapIdlast = 3;
		DownloadUtils.insertBook(book);

		// The update leaves its times at their defaults; the stored 1000 and 2000 must survive
		// while the name and last chapter id change to the update's.
		QReaderBookInfo update = new QReaderBookInfo(); // as the server describes the book: no shelf times
		update.mBookId = "7";
		update.mBookName = "新名";
		update.mChapIdlast = 9;
		DownloadUtils.updateBook(update);

		QReaderBookInfo found = DownloadUtils.findBookOnShelf("7");
		assertEquals("新名", found.mBookName);
		assertEquals(9, found.mChapIdlast);
		assertEquals(1000L, found.mAddTime);
		assertEquals(2000L, found.mLastOpenTime);
		assertNull(DownloadUtils.findBookOnShelf("8"));
	}

	@Test
	public void resourcesAndStyleablesAreFoundByName() {
		assertEquals(R.string.hreader_server_url, ResourceUtils.getResId(ctx, "string", "hreader_server_url"));
		assertEquals(R.id.hreader_webview, ResourceUtils.getResourceId(ctx, "id", "hreader_webview"));
		// An unknown name gives 0 rather than an exception.
		assertEquals(0, ResourceUtils.getResId(ctx, "layout", "no_such_layout"));
		// The styleable array and its index are found by name and match the generated R values.
		assertArrayEquals(R.styleable.HReaderCustomerProgress, ResourceUtils.getStyleableArray(ctx, "HReaderCustomerProgress"));
		assertEquals(R.styleable.HReaderCustomerProgress_progress_text_color,
				ResourceUtils.getStyleableIndex(ctx, "HReaderCustomerProgress_progress_text_color"));
	}
}
