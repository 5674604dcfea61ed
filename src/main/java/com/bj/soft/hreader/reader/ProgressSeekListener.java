/*
 * Maps the bottom menu's seek bar to a chapter. While the user drags, it shows the percentage and
 * the target chapter's name; on release it hides that overlay and loads the chapter from offset 0.
 */
package com.bj.soft.hreader.reader;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bj.soft.hreader.bean.QReaderChapInfo;

/**
 * 章节进度条：拖动时显示章节名和进度，松开后从该章开头加载。进度以 10000 为满，与 showBottomMenu 一致。
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	private final HReaderBookActivity activity;
	private final RelativeLayout progressLayout;
	private final TextView progressView;
	private final TextView titleView;

	ProgressSeekListener(HReaderBookActivity activity, RelativeLayout progressLayout, TextView progressView,
			TextView titleView) {
		this.activity = activity;
		this.progressLayout = progressLayout;
		this.progressView = progressView;
		this.titleView = titleView;
	}

	/**
	 * The chapter at a progress value: the inverse of showBottomMenu's chapId * 10000 / total, rounded
	 * up and kept inside the list.
	 */
	private QReaderChapInfo chapterAt(int progress) {
		int total = activity.chapterList.getChapterinfos().size();
		// Rounds progress * total / 10000 up and clamps it to 1..total. With 50 chapters, progress
		// 3000 gives (150000 + 9999) / 10000 = 15, which is list position 14; progress 0 still
		// gives the first chapter.
		int index = Math.min(total, Math.max(1, (progress * total + 9999) / 10000));
		return activity.chapterList.getChapterByListId(index - 1);
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Ignores programmatic changes and a missing or empty list, where chapterAt would have no
		// chapter to return.
		if (fromUser && activity.chapterList != null && !activity.chapterList.getChapterinfos().isEmpty()) {
			progressLayout.setVisibility(View.VISIBLE);
			// Shows the 10000 steps as a percentage with two decimals, so 3000 becomes "30.00%".
			progressView.setText(String.format("%.2f%%", progress / 100f));
			titleView.setText(chapterAt(progress).getChapName());
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The overlay is hidden even when no chapter can be loaded.
		progressLayout.setVisibility(View.INVISIBLE);
		if (activity.chapterList != null && !activity.chapterList.getChapterinfos().isEmpty()) {
			QReaderChapInfo info = chapterAt(seekBar.getProgress());
			HReaderBookActivity.loadChapterFromStart(activity, info.getChapId(), 0, false, info.getIsVIP(), true);
		}
	}
}
