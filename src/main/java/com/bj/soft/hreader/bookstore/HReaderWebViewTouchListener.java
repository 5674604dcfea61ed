/*
 * Gives the touched web view focus on each press or release, and consumes the touch, blocking the
 * view's own scrolling, while the activity's mWebViewCanScrolled flag is false.
 */
package com.bj.soft.hreader.bookstore;

import android.view.MotionEvent;
import android.view.View;

class HReaderWebViewTouchListener implements View.OnTouchListener {
	final QReaderWebActivity activity;

	HReaderWebViewTouchListener(QReaderWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_DOWN:
			if (!v.hasFocus()) {
				v.requestFocus();
			}

			break;
		}
		return !activity.mWebViewCanScrolled;
	}

}
