/*
 * Exercises the page bridge on the launcher's index screen. Each jump method must start the
 * matching activity or system Intent with the URL it was given. Page commands must reach the
 * screen as toasts, dialogs, scrolls and finishing, and setPagesSliderInteractive must switch a
 * pager's swiping. Jumps closer together than 300 ms are dropped, so later advances both real time
 * and the main looper's clock between them. next consumes the started Intent and checks its target
 * class and url extra.
 */
package com.bj.soft.hreader.bookstore;

import static com.bj.soft.hreader.bookstore.WebTests.PAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bj.soft.hreader.Start;
import com.bj.soft.hreader.bean.QReaderUserInfo;
import com.bj.soft.hreader.setting.HReaderSettingAct;
import com.bj.soft.hreader.widget.HReaderViewPager;
import com.bj.soft.hreader.db.UserStore;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebJumpsTest {

	/** Lets the bridge's 300 ms double-tap guard pass. */
	private static void later() throws InterruptedException {
		// Sleeping moves real time and idleFor moves the looper's clock by the same 310 ms, just
		// past the 300 ms guard.
		Thread.sleep(310);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
	}

	/**
	 * getNextStartedActivity removes the Intent it returns, so two calls to next check two
	 * different starts.
	 */
	private static Intent next(Activity from, Class<?> screen, String url) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		return intent;
	}

	@Test
	public void eachJumpOpensItsScreen() throws Exception {
		Activity index = Start.launch(new Intent());
		QReaderJavascript js = WebTests.bridge(index);
		String page = PAGES + "book.html?bookid=1001&from=store";
		String encoded = URLEncoder.encode(page, "utf-8");

		// jump_activity and jump_payactivity take the URL encoded, and the extra carries it
		// decoded; jump_activity1 takes it plain.
		js.jump_activity(encoded);
		next(index, QReaderWebActivity.class, page);
		later();
		js.jump_payactivity(encoded);
		next(index, QRPurchaseWebActivity.class, page);
		later();
		js.jump_activity1(page);
		next(index, QReaderWebActivity.class, page);
		later();
		// A non-http scheme is handed to the system as a data Intent; an http page passed the same
		// way opens the web screen instead.
		js.jump_original_activity("weixin://wap/pay?prepayid=1");
		assertEquals("weixin://wap/pay?prepayid=1", shadowOf(index).getNextStartedActivity().getDataString());
		later();
		js.jump_original_activity(page);
		next(index, QReaderWebActivity.class, page);

		// These calls follow without a wait and still start their screens, so the 300 ms guard
		// does not hold them back.
		js.jump_browser(page);
		Intent browser = shadowOf(index).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(page, browser.getDataString());
		js.open_chatqq("800012345");
		// Only the end of the QQ chat link is checked: it carries the given number as uin.
		assertTrue(shadowOf(index).getNextStartedActivity().getDataString().endsWith("uin=800012345"));
		js.systemSetting();
		assertEquals(HReaderSettingAct.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

		js.jump_qqqb(page);
		Activity qqqb = WebTests.follow(index);
		assertEquals(QReaderQQQBActivity.class, qqqb.getClass());
		// The QQ wallet screen's web view presents a mobile browser user agent.
		assertTrue(WebTests.web(qqqb).getSettings().getUserAgentString().contains("Mobile Safari"));
		assertEquals(page, WebTests.shadow(qqqb).getLastLoadedUrl());
	}

	@Test
	public void pageCommandsReachTheScreen() throws Exception {
		Activity index = Start.launch(new Intent());
		QReaderJavascript js = WebTests.bridge(index);
		QReaderUserInfo user = new QReaderUserInfo();
		user.mUserId = "u7";
		user.mToken = "t7";
		// With a saved user, getParamsToken returns its token and getParams returns a JSON string
		// carrying its user id.
		UserStore.save(user);
		assertEquals("t7", js.getParamsToken());
		assertTrue(js.getParams().contains("\"userid\":\"u7\""));

		js.show_toast("已加入书架");
		js.alertDiaLog("余额不足");
		// The toast and the dialog are posted to the main looper, so both show only after it
		// idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
		assertEquals("余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		js.do_top();
		// do_top scrolls the page by loading a javascript: URL in the web view.
		assertEquals("javascript:scroll(0, 0)", WebTests.shadow(index).getLastLoadedUrl());

		js.finsh_activity();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(index.isFinishing());
	}

	@Test
	public void pagesCanStopThePagerSwiping() {
		Activity index = Start.launch(new Intent());
		HReaderViewPager pager = new HReaderViewPager(index);
		// A two-page adapter gives the pager something to swipe; the pager is never attached to
		// the screen.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 2;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}
		});
		QReaderWebView web = new QReaderWebView(index);
		// init ties the web view to this pager, so the bridge it registers as XY_JS can switch
		// that pager's paging.
		web.init(index, pager, new Handler(Looper.getMainLooper()), "", null);
		QReaderJavascript js = (QReaderJavascript) shadowOf(web).getJavascriptInterface("XY_JS");
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		js.setPagesSliderInteractive("0");
		// With paging off the override returns false for any event; with "1" the ViewPager itself
		// handles the down and returns true.
		assertFalse(pager.onTouchEvent(down));
		js.setPagesSliderInteractive("1");
		assertTrue(pager.onTouchEvent(down));
	}

	@Test
	public void aSecondTapWithin300msIsIgnored() throws Exception {
		Activity index = Start.launch(new Intent());
		QReaderJavascript js = WebTests.bridge(index);
		js.jump_activity1(PAGES + "a.html");
		// The pay jump comes within 300 ms of the first jump and starts nothing, so once the first
		// Intent is consumed the queue is empty.
		js.jump_payactivity(PAGES + "b.html");
		next(index, QReaderWebActivity.class, PAGES + "a.html");
		assertNull(shadowOf(index).getNextStartedActivity());
		later();
		js.jump_payactivity(PAGES + "b.html");
		next(index, QRPurchaseWebActivity.class, PAGES + "b.html");
	}
}
