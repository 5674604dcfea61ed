/*
 * The jump URL given to start travels through the "jumpurl" extra into mJumpUrl and out again on
 * the success broadcast. The button trims the user name and calls login. login rejects blank
 * fields, then posts to /user/login on a worker thread and saves the user through UserStore.save
 * when the status is 0. On the UI thread, success goes to onLoggedIn and failure to a toast.
 * Layout and views are looked up by name through ResourceUtils.
 */
package com.bj.soft.hreader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bj.soft.hreader.bean.QReaderUserInfo;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.utils.DialogHelper;
import com.bj.soft.hreader.db.UserStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login: signs in against the server, stores the user, tells the web screens (broadcast
 * "com.reader.tiantianaikan.login.refresh" with the page to go on to as "jumpurl") and closes.
 */
public class QReaderLoginActivity extends QReaderBaseActivity {

	/**
	 * Stays empty when the intent carried no jump URL, so onLoggedIn never puts null into the
	 * broadcast.
	 */
	private String mJumpUrl = "";
	private EditText mUserName;
	private EditText mPassword;

	public static void start(Activity activity, String jumpUrl) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, QReaderLoginActivity.class);
		intent.putExtra("jumpurl", jumpUrl);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getResId(getApplicationContext(), "layout", "hreader_login"));
		String jumpUrl = getIntent().getStringExtra("jumpurl");
		if (jumpUrl != null) {
			mJumpUrl = jumpUrl;
		}
		mUserName = (EditText) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_login_username"));
		mPassword = (EditText) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_login_password"));
		findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_login_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user name is trimmed; the password is sent exactly as typed.
				login(mUserName.getText().toString().trim(), mPassword.getText().toString());
			}
		});
	}

	private void login(final String userName, final String password) {
		// Checked on the UI thread, before any dialog or network work.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			DialogHelper.showToast(this, "请输入用户名和密码", Toast.LENGTH_SHORT);
			return;
		}
		showProgressDialog("正在登录");
		new Thread(new Runnable() {
			@Override
			public void run() {
				QReaderUserInfo user = null;
				String msg = "登录失败，请稍后重试！";
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("username", userName);
					params.put("password", password);
					JSONObject json = DownloadUtils.postServer("/user/login", params);
					// A missing status reads as -1, so only an explicit 0 counts as success.
					if (json != null && json.optInt("status", -1) == 0) {
						// getJSONObject throws when "data" is missing; the catch then leaves user
						// null, and the default failure text is shown.
						JSONObject data = json.getJSONObject("data");
						user = new QReaderUserInfo();
						user.mUserId = data.optString("userid");
						user.mToken = data.optString("token");
						user.mNickName = data.optString("nickname");
						UserStore.save(user);
					} else if (json != null) {
						// The server's msg replaces the default text only when the answer has one.
						msg = json.optString("msg", msg);
					}
				} catch (Exception e) {
					DownloadUtils.log("readerTest", "login failed:" + e);
				}
				final boolean success = user != null;
				final String failMsg = msg;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						if (success) {
							onLoggedIn();
						} else {
							DialogHelper.showToast(QReaderLoginActivity.this, failMsg, Toast.LENGTH_SHORT);
						}
					}
				});
			}
		}, "loginThread").start();
	}

	private void onLoggedIn() {
		// The receiver gets mJumpUrl as "jumpurl" to continue to that page.
		Intent intent = new Intent("com.reader.tiantianaikan.login.refresh");
		intent.putExtra("jumpurl", mJumpUrl);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		finish();
	}
}
