/*
 * Checks how the purchase screen's bridge reports payment outcomes through toasts.
 * PayTask.setResult sets the string the Alipay task returns, and it is reset to null after each
 * test. An empty order fails and no result set reads as cancelled. A braced result with status
 * 9000 succeeds and opens the order check screen, while the same fields without braces fail.
 * WeChat pay fails on empty parameters and otherwise needs the WeChat client.
 */
package com.bj.soft.hreader.bookstore;

import static com.bj.soft.hreader.bookstore.WebTests.PAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.bj.soft.hreader.MainLooper;
import com.bj.soft.hreader.app.QReaderCheckOrderActivity;
import com.bj.soft.hreader.server.BookServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPayTest {

	private static final String FAILED = "支付失败，请稍后重试！";

	/**
	 * The result is static, so it is cleared to keep one test's payment from reaching the next.
	 */
	@After
	public void unpaidAgain() {
		PayTask.setResult(null);
	}

	private static void toastSays(String text) throws InterruptedException {
		MainLooper.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aliPayAnswersAreToldAndAPaymentIsCheckedWithTheServer() throws Exception {
		BookServer.start();
		Activity screen = WebTests.open(QRPurchaseWebActivity.class, PAGES + "order.html");
		QReaderJavascript js = WebTests.bridge(screen);
		js.startAliPay("");
		toastSays(FAILED);

		js.startAliPay("order=1");
		// With no result set, a real order is reported as cancelled and no screen is opened.
		toastSays("支付取消！");
		assertNull(shadowOf(screen).getNextStartedActivity());

		// Each value is wrapped in braces; status 9000 leads to the success toast.
		PayTask.setResult("resultStatus={9000};memo={};result={\"out_trade_no\":\"1\"}");
		js.startAliPay("order=1");
		toastSays("支付成功");
		Activity check = WebTests.follow(screen);
		assertEquals(QReaderCheckOrderActivity.class, check.getClass());
		MainLooper.waitFor(check::isFinishing);
		// The check screen finishes at once with a sign-in prompt because no user is stored in
		// this test.
		assertEquals("请先登录后再查询订单", ShadowToast.getTextOfLatestToast());
		// the pay refresh broadcast reloads the purchase screen
		assertEquals("http://client.reader.example/bs/user.html", WebTests.shadow(screen).getLastLoadedUrl());
	}

	@Test
	public void aBrokenResultStringCountsAsFailed() throws Exception {
		Activity screen = WebTests.open(QRPurchaseWebActivity.class, PAGES + "order.html");
		// The same fields as the success case but without their braces end in the failure toast
		// and no started screen.
		PayTask.setResult("resultStatus=9000;memo=;result=");
		WebTests.bridge(screen).startAliPay("order=1");
		toastSays(FAILED);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void weChatPayNeedsWeChat() throws Exception {
		Activity screen = WebTests.open(QRPurchaseWebActivity.class, PAGES + "order.html");
		QReaderJavascript js = WebTests.bridge(screen);
		js.startWxPaySDK("");
		toastSays(FAILED);
		// Non-empty parameters get past the failure check; under Robolectric WeChat is not
		// installed, so the install prompt shows.
		js.startWxPaySDK("{\"appid\":\"wx1\",\"prepayid\":\"p1\",\"package\":\"Sign%3DWXPay\"}");
		toastSays("您还未安装微信客户端");
	}
}
