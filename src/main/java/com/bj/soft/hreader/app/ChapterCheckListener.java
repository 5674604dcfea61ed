package com.bj.soft.hreader.app;

/**
 * Told on the UI thread when CheckUpParser.checkBookUpdate has finished.
 */
public interface ChapterCheckListener {
	/**
	 * Called even when the server gave no answer or the check threw.
	 */
	void onUpdateChecked();
}
