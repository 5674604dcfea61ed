/*
 * Checks where the launcher sends the app. With no extras it ends on the web screen loading the
 * bookstore index under the configured server URL. With push extras, action "2" loads the pushed
 * link instead, while action "1" falls back to the index. Each launch goes through Start.launch,
 * which follows the splash screen on to the activity it starts.
 */
package com.bj.soft.hreader.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bj.soft.hreader.Start;
import com.bj.soft.hreader.bookstore.QReaderWebActivity;
import com.yxxinglin.xzid1636.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheBookstoreIndex() {
		Activity screen = Start.launch(new Intent());
		assertEquals(QReaderWebActivity.class, screen.getClass());
		assertEquals(screen.getString(R.string.hreader_server_url) + "/bs/index.html", loadedUrl(screen));
	}

	@Test
	public void pushExtrasOpenThePushedLink() {
		// Action "2" with a link on the loopback server is taken as an in-app link and loaded
		// directly.
		Intent push = new Intent().putExtra("action", "2").putExtra("data", "http://127.0.0.1:18636/bs/book.html?bookid=1");
		assertEquals("http://127.0.0.1:18636/bs/book.html?bookid=1", loadedUrl(Start.launch(push)));
		// an outside-link action is not an in-app link: the index opens
		Intent outside = new Intent().putExtra("action", "1").putExtra("data", "http://127.0.0.1:18636/x");
		Activity screen = Start.launch(outside);
		assertEquals(screen.getString(R.string.hreader_server_url) + "/bs/index.html", loadedUrl(screen));
	}

	/**
	 * Reads the last URL the screen's web view was asked to load, as Robolectric's shadow records
	 * it.
	 */
	private static String loadedUrl(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.hreader_webview)).getLastLoadedUrl();
	}
}
