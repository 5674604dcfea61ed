package com.bj.soft.hreader.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.net.HttpResult;
import com.bj.soft.hreader.net.HttpUtil;
import com.bj.soft.hreader.utils.DialogHelper;
import com.yxxinglin.xzid1636.R;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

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
		final String url = getString(R.string.hreader_server_url) + "/user/order?userid="
				+ Uri.encode(DownloadUtils.getUserId());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String msg = "订单查询失败，请稍后重试！";
				try {
					HttpResult result = HttpUtil.execute(new DefaultHttpClient(), new HttpGet(url));
					JSONObject json = new JSONObject(result.getString("utf-8"));
					msg = json.optString("msg", msg);
				} catch (Exception e) {
					DownloadUtils.log("readerTest", "order check failed:" + e);
				}
				final String answer = msg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						DialogHelper.showToast(QReaderCheckOrderActivity.this, answer, Toast.LENGTH_SHORT);
						LocalBroadcastManager.getInstance(getApplicationContext())
								.sendBroadcast(new Intent("com.reader.tiantianaikan.pay.refresh"));
						finish();
					}
				});
			}
		}, "checkOrderThread").start();
	}
}
