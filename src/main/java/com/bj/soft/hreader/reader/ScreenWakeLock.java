/*
 * Keeps the reader's screen on by setting or clearing the window's FLAG_KEEP_SCREEN_ON; the flag
 * applies only while this activity's window is showing.
 */
package com.bj.soft.hreader.reader;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 阅读时保持屏幕常亮
 */
final class ScreenWakeLock {
	private final Activity activity;

	ScreenWakeLock(Activity activity) {
		this.activity = activity;
	}

	final void setKeepScreenOn(boolean keepOn) {
		if (keepOn) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
