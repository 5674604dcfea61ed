/*
 * Shows a payment web page in an embedded web view, under a title bar whose back and right-hand
 * buttons both close the screen. starActivity stores the right-button label and user agent in
 * static fields, then launches the activity with the URL as an intent extra. onCreate then runs
 * initView, initListener and initData in that order, since listeners and loading need the views
 * found first. The web view reports load events through webViewLoadResult, which drives the
 * progress bar, the network-error panel and mIsCurIndexPage.
 */
package com.bj.soft.hreader.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
public class QReaderQQQBActivity extends QReaderBaseActivity {

	QReaderWebView mHReaderWebView;
	private LinearLayout mLeftBack;
	/**
	 * Static, so the user agent set by starActivity is read by the next instance's initView; it
	 * keeps its value across launches until overwritten.
	 */
	private static String mUA = "";
	/**
	 * Right-button label, "书架" until starActivity overwrites it; static like mUA.
	 */
	private static String mRight = "书架";
	
	private TextView mTvTitle;
	private TextView mTvRight;
	LinearLayout mLinPayNetError;
	ProgressBar mProgressBar;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ImageView mBtnNetError;
	/**
	 * Recomputed on each load-finished event (state 4); public so other code can read whether the
	 * bookshelf or index page is showing.
	 */
	public boolean mIsCurIndexPage = false;
	
	/**
	 * Handed to the web view in initView; no message codes are handled, so every message is
	 * ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}
		}
	};
	
	private void goBack(){
		finish();
	}

	/**
	 * Reads the "url" extra put by starActivity; missing extras or an empty URL leave the page
	 * unloaded. Pull-to-refresh is disabled either way.
	 */
	private void initData() {
		
		String url = "";
		Intent intent = getIntent();
		if(null != intent){
			Bundle bundle = intent.getExtras();
			if(null != bundle){
				url = bundle.getString("url");
			}
		}
		if(!TextUtils.isEmpty(url)){
			loadURL(url);
		}
		mSwipeRefreshLayout.setEnabled(false);
	}

	private void initListener() {
		
		// Returning true consumes long presses, so the web view's own long-click handling never
		// runs.
		mHReaderWebView.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mHReaderWebView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Gives the view focus on touch; returning false still lets the web view
					// process the event itself.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		mLeftBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mTvRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Retry stops any current load and reloads; the error panel is hidden only when the web
		// view later reports state 6.
		mBtnNetError.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != mHReaderWebView ){
					mHReaderWebView.stopLoading();
					mHReaderWebView.reload();
				}	
			}
		});
	}

	private void initView() {
		
		// Ids are resolved by name at runtime through ResourceUtils, so each name must match the
		// layout.
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_swipe_refresh"));
		mLeftBack = (LinearLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_ll_back"));
		mTvTitle = (TextView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_title"));
		mTvTitle.setText("QQ钱包支付");
		mTvRight = (TextView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_right"));
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setText(mRight);
		mHReaderWebView = (QReaderWebView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_webview"));
		mProgressBar = (ProgressBar)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_progressbar"));
		mLinPayNetError = (LinearLayout)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_net_error"));
		// Setting a click listener, even null, makes the panel clickable, so it absorbs touches
		// instead of passing them to the web view behind it.
		mLinPayNetError.setOnClickListener(null);
		mBtnNetError = (ImageView)findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_error_image_retry"));
		mProgressBar.setVisibility(View.INVISIBLE);
		if(null != mHReaderWebView){
			// webViewLoadResult is a field initializer, so it is already assigned when onCreate
			// reaches this call.
			mHReaderWebView.init(this, null, mHandler, mUA, webViewLoadResult);
		}
	}
	/**
	 * Receives numeric load states from the web view; states other than 0, 4, 5 and 6 are ignored.
	 */
	private QReaderWebViewLoad webViewLoadResult = new QReaderWebViewLoad() {
		
		@Override
		public void loadResult(QReaderWebView view, int state, Object param) {
			
			switch (state) {
			case 5: // 加载进度
				if(null != param){
					// Progress arrives boxed as an Integer in param. At 100 the bar is hidden; any
					// other value shows the bar if hidden, then sets it, so the bar appears again
					// once a new load starts.
					int percent = (Integer)param;
					if(percent == 100){
						mProgressBar.setVisibility(View.INVISIBLE);
					}else{
						if(mProgressBar.getVisibility() == View.INVISIBLE ){
							mProgressBar.setVisibility(View.VISIBLE);
						}
						mProgressBar.setProgress(percent);
					}
				}
				break;
			case 0: // 加载出错
				mLinPayNetError.setVisibility(View.VISIBLE);
				break;
			case 4: // 加载完成
				mIsCurIndexPage = false;
				String url = mHReaderWebView.getUrl();
				DownloadUtils.log("readerTest", "webViewLoadResult url:"+url);
				if(!TextUtils.isEmpty(url)){
					if(url.toLowerCase().indexOf("gobackbookshelf")>0){
						mIsCurIndexPage = true;
					}else if(url.startsWith("http://client.bookstore.example/bs/index.html")){
						mIsCurIndexPage = true;
					}
				}
				break;
			case 6: // 隐藏错误页
				mLinPayNetError.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 加载网页
	 * 
	 * @param url
	 */
	private void loadURL(String url) {
		// Clearing history first stops the web view from navigating back to pages from an earlier
		// load; the URL is also kept as the view's tag.
		mHReaderWebView.clearHistory();
		mHReaderWebView.loadUrl(url);
		mHReaderWebView.setTag(url);
	}

	/**
	 * Only the URL travels in the Intent; a null from does nothing.
	 */
	public static void starActivity(Activity from, String url, String right, String ua) {
		if (from != null) {
			mRight = right;
			mUA = ua;
			Intent intent = new Intent(from, QReaderQQQBActivity.class);
			intent.putExtra("url", url);
			from.startActivity(intent);
			ActivityAnimUtil.overrideTransition(from,
					ResourceUtils.getResId(from.getApplicationContext(), "anim","hreader_push_left_in"),
					ResourceUtils.getResId(from.getApplicationContext(), "anim","hreader_push_left_out"));
		}
	}

	@Override
	public void finish() {
		super.finish();
		ActivityAnimUtil.overrideTransition(this,ResourceUtils.getResId(getApplicationContext(), "anim","hreader_push_right_in"),
				ResourceUtils.getResId(getApplicationContext(), "anim","hreader_push_right_out"));
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DownloadUtils.log("readerTest", "version->"+DownloadUtils.getSdkVersion());
		// setFinishOnTouchOutside exists only above SDK level 10; false keeps the activity open
		// when touched outside its window.
		if(DownloadUtils.getSdkVersion() > 10){                          //系统版本大于10
			this.setFinishOnTouchOutside(false);             //触摸外部是否关闭，默认true
		}
		setContentView(ResourceUtils.getResId(getApplicationContext(), "layout","hreader_act_wap"));
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An exception from destroy is printed and swallowed so teardown still completes.
		try{
			
			if(null != mHReaderWebView){
				mHReaderWebView.destroy();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

}
