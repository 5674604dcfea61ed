/*
 * Closes the chapter list activity when the view it is registered on is clicked.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

final class ChapListFinishListener implements View.OnClickListener {
	private HReaderChapListActivity activity;

	ChapListFinishListener(HReaderChapListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}
