/*
 * Has no layout of its own. onCreate shows the progress dialog and queries /user/order with the
 * stored user id on a worker thread. Back on the UI thread it hides the dialog, toasts the answer,
 * broadcasts the refresh and finishes, whatever the query returned.
 */
package com.bj.soft.hreader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.utils.DialogHelper;

import org.json.JSONObject;

import java.util.Collections;

/**
 * After an Alipay payment: asks the server about the user's order, shows its answer, tells the
 * web screens to reload (broadcast "com.reader.tiantianaikan.pay.refresh") and closes.
 */
public class QReaderCheckOrderActivity extends QReaderBaseActivity {

	public static void start(Activity activity) {
		if (activity != null) {
			activity.startActivity(new Intent(activity, QReaderCheckOrderActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgressDialog("正在查询订单");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = DownloadUtils.postServer("/user/order",
						Collections.singletonMap("userid", DownloadUtils.getUserId()));
				// A missing answer and an answer without "msg" both fall back to the same failure
				// text.
				final String answer = json == null ? "订单查询失败，请稍后重试！" : json.optString("msg", "订单查询失败，请稍后重试！");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						DialogHelper.showToast(QReaderCheckOrderActivity.this, answer, Toast.LENGTH_SHORT);
						// Sent on failure too, so the web screens reload in either case.
						LocalBroadcastManager.getInstance(getApplicationContext())
								.sendBroadcast(new Intent("com.reader.tiantianaikan.pay.refresh"));
						finish();
					}
				});
			}
		}, "checkOrderThread").start();
	}
}
