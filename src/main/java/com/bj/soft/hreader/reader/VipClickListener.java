/*
 * Top-menu handler that opens the VIP page in the in-app web view; its address is the configured
 * server address plus "/bs/vip.html".
 */
package com.bj.soft.hreader.reader;

import android.view.View;

import com.bj.soft.hreader.bookstore.QRVIPWebActivity;
import com.yxxinglin.xzid1636.R;

/**
 * 顶部菜单 VIP：打开 VIP 页面
 */
final class VipClickListener implements View.OnClickListener {
	private final HReaderBookActivity activity;

	VipClickListener(HReaderBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		QRVIPWebActivity.starActivity(activity, activity.getString(R.string.hreader_server_url) + "/bs/vip.html", "书城");
	}
}
