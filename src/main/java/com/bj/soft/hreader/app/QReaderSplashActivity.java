package com.bj.soft.hreader.app;

import android.os.Bundle;
import android.text.TextUtils;

import com.bj.soft.hreader.bookstore.QReaderWebActivity;
import com.bj.soft.hreader.push.HReaderPushItem;
import com.yxxinglin.xzid1636.R;

/**
 * The launcher: opens the bookstore index, or the in-app link that a push notification carries
 * (extras "action" 2 and "data", as PushNotifier sends them).
 */
public class QReaderSplashActivity extends QReaderBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default when the launch carries no usable link.
		String url = getString(R.string.hreader_server_url) + "/bs/index.html";
		Bundle extras = getIntent().getExtras();
		// The push action arrives as a string, so the constant is compared in string form; an
		// empty "data" falls back to the index.
		if (extras != null && String.valueOf(HReaderPushItem.ACTION_LINK_WITHIN).equals(extras.getString("action"))
				&& !TextUtils.isEmpty(extras.getString("data"))) {
			url = extras.getString("data");
		}
		QReaderWebActivity.starActivity(this, url, "书架", "");
		// Closes at once so back does not return to this screen.
		finish();
	}
}
