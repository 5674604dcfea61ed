/*
 * Runs the same checks over all four web screens. Each loads its url extra and registers the XY_JS
 * bridge. Each shows load progress and the page title, except that two screens keep a title of
 * their own. Each swaps an error view in and out, enables pull-to-refresh only where it has it and
 * only at the page top, and closes from the right title button. Separate tests check that
 * app-scheme links go to the system and that back walks the web history unless the page is an
 * index page.
 */
package com.bj.soft.hreader.bookstore;

import static com.bj.soft.hreader.bookstore.WebTests.PAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yxxinglin.xzid1636.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	@Test
	public void eachScreenLoadsItsUrlAndShowsHowTheLoadGoes() {
		Class<?>[] screens = { QReaderWebActivity.class, QRVIPWebActivity.class, QRPurchaseWebActivity.class,
				QReaderQQQBActivity.class };
		for (Class<?> cls : screens) {
			String url = PAGES + "page.html";
			Activity screen = WebTests.open(cls.asSubclass(Activity.class), url);
			QReaderWebView web = WebTests.web(screen);
			ShadowWebView shadow = shadowOf(web);
			assertEquals(url, shadow.getLastLoadedUrl());
			assertTrue(shadow.getJavascriptInterface("XY_JS") instanceof QReaderJavascript);

			WebChromeClient chrome = shadow.getWebChromeClient();
			ProgressBar progress = (ProgressBar) screen.findViewById(R.id.hreader_progressbar);
			// Below 100 the bar is shown with the given value; at 100 it is hidden.
			chrome.onProgressChanged(web, 40);
			assertEquals(View.VISIBLE, progress.getVisibility());
			assertEquals(40, progress.getProgress());
			chrome.onProgressChanged(web, 100);
			assertNotEquals(View.VISIBLE, progress.getVisibility());
			chrome.onReceivedTitle(web, "书城");
			// The VIP and QQ wallet screens keep their own titles whatever title the page reports.
			String title = cls == QRVIPWebActivity.class ? "VIP订购" : cls == QReaderQQQBActivity.class ? "QQ钱包支付" : "书城";
			assertEquals(title, ((TextView) screen.findViewById(R.id.hreader_tv_title)).getText().toString());

			// a failed load shows the error view; retry reloads; a good load hides it
			WebViewClient client = shadow.getWebViewClient();
			View error = screen.findViewById(R.id.hreader_net_error);
			// The error arrives between start and finish, as in a real failed load, so the finish
			// leaves the error view up.
			client.onPageStarted(web, url, null);
			client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", url);
			client.onPageFinished(web, url);
			assertEquals(View.VISIBLE, error.getVisibility());
			screen.findViewById(R.id.hreader_error_image_retry).performClick();
			// Retry calls reload exactly once; the clean start and finish that follow hide the
			// error view.
			assertEquals(1, shadow.getReloadInvocations());
			client.onPageStarted(web, url, null);
			client.onPageFinished(web, url);
			assertEquals(View.GONE, error.getVisibility());

			// pull-to-refresh where the screen has it, and only at the top of the page
			View swipe = screen.findViewById(R.id.hreader_swipe_refresh);
			// Only the web and VIP screens enable the swipe layout; scrolling away from the top
			// disables it on every screen, and scrolling back restores each screen's own setting.
			boolean pull = cls == QReaderWebActivity.class || cls == QRVIPWebActivity.class;
			assertEquals(pull, swipe.isEnabled());
			web.scrollTo(0, 300);
			assertFalse(swipe.isEnabled());
			web.scrollTo(0, 0);
			assertEquals(pull, swipe.isEnabled());

			screen.findViewById(R.id.hreader_tv_right).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void appLinksGoToTheSystemOthersStayInThePage() {
		Activity screen = WebTests.open(QReaderWebActivity.class, PAGES + "index.html");
		QReaderWebView web = WebTests.web(screen);
		WebViewClient client = WebTests.shadow(screen).getWebViewClient();
		String app = "alipays://platformapi/startapp?appId=20000067";
		// Returning true keeps the web view from loading the alipays link; the screen starts a
		// VIEW Intent for it instead.
		assertTrue(client.shouldOverrideUrlLoading(web, app));
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals(app, sent.getDataString());
		// An http page returns false, so the web view loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(web, PAGES + "book.html"));
	}

	@Test
	public void backWalksThePageHistoryExceptOnIndexPages() {
		Activity screen = WebTests.open(QReaderWebActivity.class, PAGES + "index.html");
		QReaderWebView web = WebTests.web(screen);
		ShadowWebView shadow = shadowOf(web);
		shadow.pushEntryToHistory(PAGES + "list.html");
		shadow.pushEntryToHistory(PAGES + "book.html");
		shadow.getWebChromeClient().onReceivedTitle(web, "book");
		// With history entries and a non-index page current, the back button goes back one page
		// and the screen stays open.
		screen.findViewById(R.id.hreader_ll_back).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(screen.isFinishing());

		// A page whose URL carries from=goBackBookShelf counts as an index page: back then
		// finishes the screen without another goBack.
		shadow.pushEntryToHistory(PAGES + "shelf.html?from=goBackBookShelf");
		shadow.getWebChromeClient().onReceivedTitle(web, "shelf");
		screen.onBackPressed();
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(screen.isFinishing());
	}
}
