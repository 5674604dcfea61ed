/*
 * Covers signing in from a web screen and the refresh broadcasts. The bridge's selectLogin opens
 * the login screen, and signIn fills the fields and taps the button. The main looper is then idled
 * until the screen finishes or the error toast shows. A good login stores the user and sends the
 * asking screen on to the jump URL, and logout clears the stored user. The last test sends the
 * login and pay refresh broadcasts synchronously to three open screens and checks what each one
 * reloads.
 */
package com.bj.soft.hreader.bookstore;

import static com.bj.soft.hreader.bookstore.WebTests.PAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.bj.soft.hreader.MainLooper;
import com.bj.soft.hreader.app.QReaderLoginActivity;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.server.BookServer;
import com.bj.soft.hreader.db.UserStore;
import com.yxxinglin.xzid1636.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAccountTest {

	/**
	 * Returns the same activity so a test can chain the tap with a later isFinishing check.
	 */
	private static Activity signIn(Activity login, String user, String password) throws Exception {
		((EditText) login.findViewById(R.id.hreader_login_username)).setText(user);
		((EditText) login.findViewById(R.id.hreader_login_password)).setText(password);
		login.findViewById(R.id.hreader_login_btn).performClick();
		return login;
	}

	@Test
	public void selectLoginSignsInAndTheScreenGoesOnToTheJumpUrl() throws Exception {
		BookServer.start();
		Activity vip = WebTests.open(QRVIPWebActivity.class, PAGES + "vip.html");
		String jump = PAGES + "buy.html?bookid=1001";
		WebTests.bridge(vip).selectLogin(jump);
		Activity login = WebTests.follow(vip);
		assertEquals(QReaderLoginActivity.class, login.getClass());

		signIn(login, "reader", "123456");
		// waitFor keeps idling the main looper so the posted login result is handled before the
		// stored user is read.
		MainLooper.waitFor(login::isFinishing);
		assertEquals("u1001", UserStore.getUser().mUserId);
		assertEquals("t-u1001-7f3a", UserStore.getUser().mToken);
		// The jump URL is loaded in the form DownloadUtils.buildUrl gives it, so it is compared
		// against that form rather than the raw URL.
		assertEquals(DownloadUtils.buildUrl(jump), WebTests.shadow(vip).getLastLoadedUrl());

		WebTests.bridge(vip).accountLogout();
		assertNull(UserStore.getUser());
	}

	@Test
	public void aWrongPasswordSaysSoAndStoresNobody() throws Exception {
		BookServer.start();
		Activity screen = WebTests.open(QReaderWebActivity.class, PAGES + "index.html");
		// An empty jump URL is accepted here; only the failed login is checked.
		WebTests.bridge(screen).selectLogin("");
		Activity login = signIn(WebTests.follow(screen), "reader", "wrong");
		MainLooper.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(UserStore.getUser());
	}

	@Test
	public void refreshBroadcastsReloadTheScreensAsTheirReceiversSay() {
		// sendBroadcastSync runs the registered receivers before it returns, so each assertion
		// sees the reload at once.
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
		Activity web = WebTests.open(QReaderWebActivity.class, PAGES + "index.html");
		Activity purchase = WebTests.open(QRPurchaseWebActivity.class, PAGES + "order.html");
		Activity vip = WebTests.open(QRVIPWebActivity.class, PAGES + "vip.html");
		// Each screen is first moved off its start page, so a reload of the start page can be told
		// apart.
		WebTests.web(web).loadUrl(PAGES + "book.html");
		WebTests.web(purchase).loadUrl(PAGES + "pay.html");
		WebTests.web(vip).loadUrl(PAGES + "pay.html");

		// the web and purchase screens go on to the jump url, or without one reload their start page
		broadcasts.sendBroadcastSync(new Intent("com.reader.tiantianaikan.login.refresh").putExtra("jumpurl", PAGES + "x.html"));
		assertEquals(DownloadUtils.buildUrl(PAGES + "x.html"), WebTests.shadow(web).getLastLoadedUrl());
		assertEquals(DownloadUtils.buildUrl(PAGES + "x.html"), WebTests.shadow(purchase).getLastLoadedUrl());
		broadcasts.sendBroadcastSync(new Intent("com.reader.tiantianaikan.login.refresh").putExtra("jumpurl", ""));
		// An empty jumpurl counts as none: each screen reloads the URL it was opened with.
		assertEquals(PAGES + "index.html", WebTests.shadow(web).getLastLoadedUrl());
		assertEquals(PAGES + "order.html", WebTests.shadow(purchase).getLastLoadedUrl());

		// after a payment the purchase and VIP screens show the user page; the web screen stays
		broadcasts.sendBroadcastSync(new Intent("com.reader.tiantianaikan.pay.refresh"));
		assertEquals(PAGES + "index.html", WebTests.shadow(web).getLastLoadedUrl());
		// The user page is on the fixed client host, not on the loopback server the screens were
		// opened on.
		assertEquals("http://client.reader.example/bs/user.html", WebTests.shadow(purchase).getLastLoadedUrl());
		assertEquals("http://client.reader.example/bs/user.html", WebTests.shadow(vip).getLastLoadedUrl());
	}
}
