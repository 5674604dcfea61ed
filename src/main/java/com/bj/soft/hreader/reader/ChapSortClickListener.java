/*
 * Toggles the chapter order: it flips the activity's sortDesc flag, updates the sort icon, then
 * sorts the chapter list in place with a ChapterIdComparator built from the activity and hands it
 * to the adapter. It does nothing when the list is missing or empty.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

import java.util.Collections;
import java.util.List;

final class ChapSortClickListener implements View.OnClickListener {
	private HReaderChapListActivity activity;

	ChapSortClickListener(HReaderChapListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (this.activity.chapListInfo != null) {
			List chapterInfos = this.activity.chapListInfo.getChapterinfos();
			if ((chapterInfos != null) && (!chapterInfos.isEmpty())) {
				this.activity.sortDesc = (!this.activity.sortDesc);
				HReaderChapListActivity.updateSortIcon(this.activity);
				Collections.sort(chapterInfos,
						new ChapterIdComparator(this.activity));
				this.activity.chapterAdapter.setData(chapterInfos);
			}
		}
	}
}
