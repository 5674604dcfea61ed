package com.bj.soft.hreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bj.soft.hreader.server.BookServer;
import com.yxxinglin.xzid1636.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (./build.sh start): the book server stand-in on loopback, then the app booted under
 * Robolectric with the launcher Intent, as Android would; prints the screen it reaches.
 */
public class Start {

	/**
	 * The exit code is 0 only when the Boot test passes, so the script can tell success from
	 * failure.
	 */
	public static void main(String[] args) {
		BookServer.start();
		System.exit(JUnitCore.runClasses(Boot.class).wasSuccessful() ? 0 : 1);
	}

	/** Starts the launcher with the given extras and follows it to the screen it opens. */
	public static Activity launch(Intent extras) {
		// This is the Intent the package manager gives for the launcher entry, as the home screen
		// would use.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Extras ride on the launcher Intent, as a push would deliver them.
		launcher.putExtras(extras);
		Activity splash = Robolectric.buildActivity(launcherClass(launcher), launcher).setup().get();
		// The first screen must have started exactly one next screen; if it started none, this is
		// null and launcherClass fails.
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(launcherClass(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> launcherClass(Intent intent) {
		try {
			// The unchecked cast holds only when the component names an Activity subclass.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Boot {
		@Test
		public void boot() {
			Activity screen = launch(new Intent());
			WebView web = screen.findViewById(R.id.hreader_webview);
			TextView title = screen.findViewById(R.id.hreader_tv_title);
			System.out.println("screen: " + screen.getClass().getName());
			System.out.println("title:  " + screen.getTitle() + " (title bar: \"" + title.getText() + "\", right button: "
					+ ((TextView) screen.findViewById(R.id.hreader_tv_right)).getText() + ")");
			System.out.println("url:    " + shadowOf(web).getLastLoadedUrl());
		}
	}
}
