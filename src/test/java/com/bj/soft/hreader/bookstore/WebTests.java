package com.bj.soft.hreader.bookstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.yxxinglin.xzid1636.R;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** What the web tests share: opening screens, their web view and bridge, waiting for threads. */
final class WebTests {

	/**
	 * These are pages under the local book server on loopback.
	 */
	static final String PAGES = "http://127.0.0.1:18636/bs/";

	static <T extends Activity> T open(Class<T> screen, String url) {
		// Screens read their start url from the "url" extra.
		return Robolectric.buildActivity(screen, new Intent().putExtra("url", url)).setup().get();
	}

	/** Starts the screen that the given one has just asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static Activity follow(Activity from) throws ClassNotFoundException {
		// If the screen started nothing, this is null and the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static QReaderWebView web(Activity screen) {
		return (QReaderWebView) screen.findViewById(R.id.hreader_webview);
	}

	static ShadowWebView shadow(Activity screen) {
		return shadowOf(web(screen));
	}

	static QReaderJavascript bridge(Activity screen) {
		// The pages reach the bridge under the name "XY_JS".
		return (QReaderJavascript) shadow(screen).getJavascriptInterface("XY_JS");
	}
}
