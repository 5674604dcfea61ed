package com.bj.soft.hreader.reader;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.download.DownloadUtils;

/**
 * The reader's settings: font size, reading night mode, page model and brightness are stored; the day/night
 * background and text colour indices are set by the reader each time it builds its pages.
 */
public final class ReaderSettings {
	/**
	 * Not stored. Both are 0 after a process start until the reader sets them.
	 */
	private static int bgIndex = 0;
	private static int textColorIndex = 0;

	public static int getBgIndex() {
		return bgIndex;
	}

	public static void setBgIndex(int index) {
		bgIndex = index;
	}

	public static int getTextColorIndex() {
		return textColorIndex;
	}

	public static void setTextColorIndex(int index) {
		textColorIndex = index;
	}

	/** The header and footer text follow the text colour of the day/night mode. */
	public static int getTopAndBottomColorIndex() {
		return textColorIndex;
	}

	/** 0 means not set yet. */
	public static int getFontSize() {
		// Returns 0 until a size is saved.
		return DownloadUtils.getIntPref("qr_font_size", 0);
	}

	public static void setFontSize(int size) {
		DownloadUtils.putInt("qr_font_size", size);
	}

	public static boolean isReadNightMode() {
		return DownloadUtils.getBooleanPref("qr_read_night_mode", false);
	}

	public static void setReadNightMode(boolean night) {
		DownloadUtils.putBoolean("qr_read_night_mode", night);
	}

	public static void setNightMode(boolean night) {
		// Same setting as the reading night mode.
		setReadNightMode(night);
	}

	/** 4 is the scroll page model. */
	public static int getPageModel() {
		// Returns 0 until a model is saved.
		return DownloadUtils.getIntPref("qr_page_model", 0);
	}

	public static boolean isFollowSystem() {
		return DownloadUtils.isFollowSystemLight();
	}

	public static int getBrightness() {
		return DownloadUtils.getScreenLight(QReaderApplication.appContext);
	}
}
