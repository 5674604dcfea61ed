/*
 * Consumes clicks and does nothing; the activity passed in is not kept.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	NoOpClickListener(HReaderChapListActivity activity) {
	}

	@Override
	public final void onClick(View view) {
	}
}
