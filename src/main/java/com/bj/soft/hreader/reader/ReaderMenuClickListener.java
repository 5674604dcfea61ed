/*
 * Bottom-menu handler that first closes any other secondary panel, then shows the background and
 * font-size panel.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

/**
 * 底部菜单“字体”：以背景、字号面板替换底部菜单
 */
final class ReaderMenuClickListener implements View.OnClickListener {
	private final HReaderBookActivity activity;

	ReaderMenuClickListener(HReaderBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.dismissSecondaryMenus();
		HReaderBookActivity.showSettingMenu(activity);
	}
}
