/*
 * Opens the chapter at the tapped row's position by passing the list activity and that position to
 * HReaderChapListActivity.openChapter; the row id is unused.
 */
package com.bj.soft.hreader.reader;

import android.view.View;
import android.widget.AdapterView;

final class ChapItemClickListener implements AdapterView.OnItemClickListener {
	private HReaderChapListActivity activity;

	ChapItemClickListener(HReaderChapListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		HReaderChapListActivity.openChapter(this.activity, position);
	}
}
