/*
 * Shows a web purchase page in a QReaderWebView, loading the URL from the launching Intent's "url"
 * extra. onCreate builds the views, wires the listeners, then starts the load and registers a
 * local broadcast receiver. The webViewLoadResult callback drives the error view, progress bar and
 * title, and sets the mIsCurIndexPage flag, which goBack reads to choose between web history and
 * closing. Login and pay refresh broadcasts reload the page until onDestroy unregisters the
 * receiver.
 */
package com.bj.soft.hreader.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bj.soft.hreader.app.QReaderBaseActivity;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.utils.ActivityAnimUtil;

@SuppressLint("NewApi")
public class QRPurchaseWebActivity extends QReaderBaseActivity {

	private ImageView mBtnNetError;

	private LinearLayout mLeftBack;

	private TextView mTvRight;

	/**
	 * Static, so the label that starActivity stores before launch is read by initView of the new
	 * instance, and every instance shares it.
	 */
	private static String mRight = "书架";

	QReaderWebView mHReaderWebView;

	ProgressBar mProgressBar;

	LinearLayout mLinPayNetError;

	TextView mTvTitle;

	/**
	 * True when the last finished page's URL marks a page where Back should close the activity
	 * instead of stepping back in history; each page finish resets it first.
	 */
	boolean mIsCurIndexPage = false;

	/**
	 * Kept so that a login refresh without a jump url can reload the starting page; stays empty if
	 * the Intent has no "url" extra.
	 */
	String mLoadurl = "";

	/**
	 * Steps back only when the web view has history and the current page is not flagged; otherwise
	 * it clears the flag and calls finish, which also plays the slide-out animation.
	 */
	final void goBack() {
		if (mHReaderWebView.canGoBack() && mIsCurIndexPage == false) {
			mHReaderWebView.goBack();
		} else {
			mIsCurIndexPage = false;
			finish();
		}

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mLoadurl = bundle.getString("url");
			}
		}
		if (!TextUtils.isEmpty(mLoadurl)) {
			loadURL(mLoadurl);
		}

		// The swipe layout never refreshes here; the receiver is registered only after the first
		// load has been started.
		mSwipeRefreshLayout.setEnabled(false);
		initRefreshBrocast();
	}

	private SwipeRefreshLayout mSwipeRefreshLayout;

	private void initListener() {
		mHReaderWebView.setOnLongClickListener(new View.OnLongClickListener() {
			// 屏蔽WebVview长按事件
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the event, so the WebView's default long-press handling
				// does not run.
				return true;
			}
		});

		mHReaderWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP: {
					// Focus is requested on both down and up; returning false still lets the
					// WebView handle the touch itself.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
				}

					break;

				}
				return false;
			}
		});

		mLeftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mTvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnNetError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHReaderWebView != null) {
					mHReaderWebView.stopLoading();
					// Stopping first cancels any load still in progress; the error view is hidden
					// later, when the web view reports state 6.
					mHReaderWebView.reload();
				}
			}
		});
	}

	private LocalBroadcastManager mLocalBroadcastManager;
	private RefreshLocalReceiver mLocalReceiver;

	private void initRefreshBrocast() {
		try {
			// A failure while registering is only logged; onDestroy unregisters inside its own try
			// block.
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.reader.tiantianaikan.login.refresh");

			intentFilter.addAction("com.reader.tiantianaikan.pay.refresh");
			mLocalReceiver = new RefreshLocalReceiver();
			mLocalBroadcastManager.registerReceiver(mLocalReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(
				ResourceUtils.getResId(getApplicationContext(), "id", "hreader_swipe_refresh"));

		mLeftBack = (LinearLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_ll_back"));
		mTvTitle = (TextView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_title"));
		mTvTitle.setText("");
		mTvRight = (TextView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_right"));
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(mRight);
		mHReaderWebView = (QReaderWebView) findViewById(
				ResourceUtils.getResId(getApplicationContext(), "id", "hreader_webview"));
		mProgressBar = (ProgressBar) findViewById(
				ResourceUtils.getResId(getApplicationContext(), "id", "hreader_progressbar"));
		mLinPayNetError = (LinearLayout) findViewById(
				ResourceUtils.getResId(getApplicationContext(), "id", "hreader_net_error"));
		// Passing null still marks the error overlay clickable, so taps on it are consumed and do
		// not reach the views beneath.
		mLinPayNetError.setOnClickListener(null);
		mBtnNetError = (ImageView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_error_image_retry"));
		mProgressBar.setVisibility(View.INVISIBLE);
		if (mHReaderWebView != null) {
			// The web view reports load states to webViewLoadResult.loadResult; mHandler is passed
			// along as well.
			mHReaderWebView.init(this, null, mHandler, "", webViewLoadResult);
		}

	}

	/**
	 * The handler has an empty body, so any message it receives is dropped.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}

	};

	private QReaderWebViewLoad webViewLoadResult = new QReaderWebViewLoad() {

		@Override
		public void loadResult(QReaderWebView view, int state, Object param) {

			// Any state not listed falls to default and is ignored.
			switch (state) {
			case 0: {
				// load error: show the network error view
				mLinPayNetError.setVisibility(View.VISIBLE);
			}
				break;
			case 4: {
				// page finished
				mIsCurIndexPage = false;
				String url = mHReaderWebView.getUrl();
				DownloadUtils.logD("debugTest", "webViewLoadResult url:" + url);
				if (!TextUtils.isEmpty(url)) {
					if (param != null) {
						try {
							mTvTitle.setText((String) param);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// indexOf > 0 ignores a match at index 0; for example
					// ".../page?goBackBookshelf=1" is lowercased, matches, and Back then closes
					// the activity.
					if (url.toLowerCase().indexOf("gobackbookshelf") > 0) {
						mIsCurIndexPage = true;
					} else if (url.startsWith("http://client.reader.example/bs/book_order.html")) {
						mIsCurIndexPage = true;
					}
				}
			}
				break;
			case 5: {
				// loading progress
				if (param != null) {
					// Assumes param is an Integer in case 5; any other type throws
					// ClassCastException here.
					int progress = (Integer) param;
					// At 100 the bar is hidden; at 40 it is made visible if hidden and set to 40.
					if (progress == 100) {
						mProgressBar.setVisibility(View.INVISIBLE);
					} else {
						if (mProgressBar.getVisibility() == View.INVISIBLE) {
							mProgressBar.setVisibility(View.VISIBLE);
						}
						mProgressBar.setProgress(progress);
					}
				}
			}
				break;
			case 6: {
				// url loaded: hide the network error view
				mLinPayNetError.setVisibility(View.GONE);
			}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Used for the first load and for every broadcast-driven reload; the URL is also kept as the
	 * view's tag.
	 */
	final void loadURL(String url) {
		mHReaderWebView.clearHistory();
		mHReaderWebView.loadUrl(url);
		mHReaderWebView.setTag(url);
	}

	/**
	 * A null context does nothing. The label is stored in the static field before the Intent is
	 * sent, and the new screen slides in from the bottom with no exit animation for the caller.
	 */
	public static void starActivity(Activity context, String url, String rightTitle) {
		if (context != null) {
			mRight = rightTitle;
			Intent intent = new Intent(context, QRPurchaseWebActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
			ActivityAnimUtil.overrideTransition(context, ResourceUtils.getResId(context.getApplicationContext(), "anim", "hreader_push_bottom_in"), 0);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that the slide-out animation replaces the default closing
		// transition.
		ActivityAnimUtil.overrideTransition(this, 0, ResourceUtils.getResId(getApplicationContext(), "anim", "hreader_push_bottom_out"));
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DownloadUtils.logD("debugTest", "version->" + DownloadUtils.getSdkVersion());
		// setFinishOnTouchOutside exists from API level 11, hence the check for versions above 10.
		if (DownloadUtils.getSdkVersion() > 10) {
			setFinishOnTouchOutside(false);
		}
		setContentView(ResourceUtils.getResId(getApplicationContext(), "layout", "hreader_act_wap"));
		// Order matters: initView finds the views that initListener uses, and initData uses
		// mSwipeRefreshLayout and the web view to start loading.
		initView();
		initListener();
		initData();
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {

		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	protected void onDestroy() {

		super.onDestroy();
		try {
			// Releases the receiver, then the web view; any exception is only logged.
			mLocalBroadcastManager.unregisterReceiver(mLocalReceiver);
			if (mHReaderWebView != null) {
				mHReaderWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onStart() {

		super.onStart();
	}

	private class RefreshLocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			// Only the two actions registered in initRefreshBrocast arrive here; a pay refresh
			// always loads the fixed user page.
			if (data != null) {
				String action = data.getAction();
				DownloadUtils.logD("debugTest", "purchase onReceive action:" + action);
				if (TextUtils.equals("com.reader.tiantianaikan.login.refresh", action)) {
					// The default argument gives an empty string when the extra is absent, which
					// takes the reload branch.
					String jumpurl = data.getExtras().getString("jumpurl", "");
					DownloadUtils.logD("debugTest", "purchase onReceive jumpurl:" + jumpurl);
					// Without a jump url the original URL is reloaded; a jump url is loaded through
					// DownloadUtils.buildUrl.
					if (TextUtils.isEmpty(jumpurl)) {
						if (!TextUtils.isEmpty(mLoadurl)) {
							loadURL(mLoadurl);

						}
					} else {
						loadURL(DownloadUtils.buildUrl(jumpurl));
					}
				} else if (TextUtils.equals("com.reader.tiantianaikan.pay.refresh", action)) {
					// 充值之后，刷新
					loadURL("http://client.reader.example/bs/user.html");
				}
			}

		}
	}
}
