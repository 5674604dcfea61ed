/*
 * Bottom-menu handler that opens the settings screen on top of the reader.
 */
package com.bj.soft.hreader.reader;

import android.view.View;

import com.bj.soft.hreader.setting.HReaderSettingAct;

/**
 * 底部菜单“设置”：打开设置页
 */
final class SettingClickListener implements View.OnClickListener {
	private final HReaderBookActivity activity;

	SettingClickListener(HReaderBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		HReaderSettingAct.start(activity);
	}
}
