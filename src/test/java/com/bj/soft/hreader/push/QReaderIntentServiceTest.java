/*
 * Calls the push intent service's callbacks directly and checks their effects. A client id is
 * reported to the local book server only together with a signed-in user. Reports are counted by
 * "/push/cid ->" log lines under the tag dalongTest, and the reported pair is checked in the
 * qr_oldcid_key and qr_olduserid_key preferences. A JSON transmit payload becomes a notification
 * whose id is the payload id, while bad JSON, an unknown action or a non-numeric id gives no
 * notification. The other callbacks only write log lines.
 */
package com.bj.soft.hreader.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bj.soft.hreader.MainLooper;
import com.bj.soft.hreader.app.QReaderSplashActivity;
import com.bj.soft.hreader.bean.QReaderUserInfo;
import com.bj.soft.hreader.bookstore.QReaderWebActivity;
import com.bj.soft.hreader.db.UserStore;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.server.BookServer;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QReaderIntentServiceTest {

	/**
	 * A new service for each test, because JUnit creates a new instance of the class for every
	 * test method.
	 */
	private final QReaderIntentService service = Robolectric.setupService(QReaderIntentService.class);

	/**
	 * Returns the log messages under one tag that start with the given prefix.
	 */
	private static List<String> logs(String tag, String start) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(start)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	private void signIn() {
		QReaderUserInfo user = new QReaderUserInfo();
		user.mUserId = "u1001";
		UserStore.save(user);
	}

	/**
	 * Waits until both preferences hold this cid and user u1001, which is the sign that the server
	 * accepted the report.
	 */
	private void receiveCid(String cid) throws InterruptedException {
		service.onReceiveClientId(service, cid);
		// the pair is stored once the server has taken it
		MainLooper.waitFor(() -> cid.equals(DownloadUtils.getPreference("qr_oldcid_key", ""))
				&& "u1001".equals(DownloadUtils.getPreference("qr_olduserid_key", "")));
	}

	@Test
	public void clientIdIsReportedWithTheSignedInUser() throws Exception {
		BookServer.start();
		// The cid reported before sign-in adds no report, so only the signed-in cid-1 is counted,
		// giving 1.
		service.onReceiveClientId(service, "cid-0");
		signIn();
		receiveCid("cid-1");
		assertEquals(1, logs("dalongTest", "/push/cid ->").size());
	}

	@Test
	public void anUnchangedPairIsNotReportedAgain() throws Exception {
		BookServer.start();
		signIn();
		receiveCid("cid-1");
		// Repeating cid-1 for the same user adds nothing, and only the new cid-2 is reported,
		// giving 2 in total.
		service.onReceiveClientId(service, "cid-1");
		receiveCid("cid-2");
		assertEquals(2, logs("dalongTest", "/push/cid ->").size());
	}

	/**
	 * Builds the JSON payload with id, title, content, action and data. The task id is "t"+id and
	 * the message id is "m"+id.
	 */
	private void receive(String id, String action, String data) {
		String json = "{\"id\":\"" + id + "\",\"title\":\"新章节\",\"content\":\"更新了\",\"action\":\"" + action
				+ "\",\"data\":\"" + data + "\"}";
		service.onReceiveMessageData(service, new GTTransmitMessage("app", "t" + id, "m" + id, "pkg", "cid", json.getBytes()));
	}

	private NotificationManager notifications() {
		return (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void payloadsBecomeNotificationsThatOpenTheirLinks() {
		receive("11", "1", "127.0.0.1:18636/news.html");
		String inApp = "http://127.0.0.1:18636/bs/book.html?bookid=1001";
		receive("12", "2", inApp);
		assertTrue(PushManager.getInstance().feedbacks.contains("t11/m11/90001"));
		assertEquals(2, shadowOf(notifications()).getAllNotifications().size());

		Intent outside = shadowOf(shadowOf(notifications()).getNotification(11).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:18636/news.html"), outside.getData());

		Notification within = shadowOf(notifications()).getNotification(12);
		Intent splash = shadowOf(within.contentIntent).getSavedIntent();
		assertEquals(QReaderSplashActivity.class.getName(), splash.getComponent().getClassName());
		QReaderSplashActivity act = Robolectric.buildActivity(QReaderSplashActivity.class, splash).setup().get();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(QReaderWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(inApp, web.getStringExtra("url"));
	}

	@Test
	public void badPayloadActionOrIdGivesNoNotification() {
		// Non-JSON bytes, action 3, a non-numeric id and a non-numeric action each produce no
		// notification.
		service.onReceiveMessageData(service, new GTTransmitMessage("app", "t", "m", "pkg", "cid", "not json".getBytes()));
		receive("13", "3", "http://127.0.0.1:18636/");
		receive("x14", "1", "http://127.0.0.1:18636/");
		receive("15", "two", "http://127.0.0.1:18636/");
		assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
	}

	@Test
	public void otherCallbacksLog() {
		// Each callback writes exactly one log line containing the fields of its message.
		service.onReceiveOnlineState(service, true);
		service.onReceiveCommandResult(service, new FeedbackCmdMessage("app", "t1", "90001", "ok", 5L, "cid"));
		GTNotificationMessage msg = new GTNotificationMessage("app", "t2", "m2", "pkg", "cid", "标题", "内容");
		service.onNotificationMessageArrived(service, msg);
		service.onNotificationMessageClicked(service, msg);
		String tag = "QReaderIntentService";
		assertEquals(1, logs(tag, "onReceiveOnlineState -> online").size());
		assertEquals(1, logs(tag, "onReceiveCommandResult -> appid = app\ntaskid = t1\nactionid = 90001\nresult = ok").size());
		assertEquals(1, logs(tag, "onNotificationMessageArrived -> appid = app\ntaskid = t2").size());
		assertTrue(logs(tag, "onNotificationMessageClicked -> ").get(0).endsWith("title = 标题\ncontent = 内容"));
	}
}
