package com.bj.soft.hreader.bookstore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.yxxinglin.xzid1636.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** What the web tests share: opening screens, their web view and bridge, waiting for threads. */
final class WebTests {

	static final String PAGES = "http://127.0.0.1:18636/bs/";

	static <T extends Activity> T open(Class<T> screen, String url) {
		return Robolectric.buildActivity(screen, new Intent().putExtra("url", url)).setup().get();
	}

	/** Starts the screen that the given one has just asked for, as Android would. */
	@SuppressWarnings("unchecked")
	static Activity follow(Activity from) throws ClassNotFoundException {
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
		return (QReaderJavascript) shadow(screen).getJavascriptInterface("XY_JS");
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
