/*
 * Flips the stored night-mode flag, sets the matching colour indices and redraws the page.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

/**
 * 底部菜单“夜间/白天”：切换阅读夜间模式，重画当前页并刷新菜单
 */
final class NightModeClickListener implements View.OnClickListener {
	private final HReaderBookActivity activity;

	NightModeClickListener(HReaderBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		boolean isNight = !ReaderSettings.isReadNightMode();
		ReaderSettings.setReadNightMode(isNight);
		// The same indices as initReader: 1 for night, 0 for day.
		ReaderSettings.setBgIndex(isNight ? 1 : 0);
		ReaderSettings.setTextColorIndex(isNight ? 1 : 0);
		// Paints must be rebuilt after the indices change, or the redraw would still use the old
		// colours; showBottomMenu then shows the menu again in its new state.
		activity.pageRenderer.initPaints();
		activity.refreshPageView();
		activity.showBottomMenu();
	}
}
