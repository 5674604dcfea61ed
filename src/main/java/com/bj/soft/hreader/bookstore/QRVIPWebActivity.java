/*
 * Hosts a QReaderWebView for VIP ordering pages, with a title bar, a progress bar, a network-error
 * overlay with retry, and pull-to-refresh. onCreate requests window features, inflates the layout
 * by resource name, then runs initView, initListener and initData in that order: views must be
 * found before listeners attach and before the start URL loads. The web view reports load events
 * to webViewLoadResult, which toggles the error overlay and progress bar and sets
 * mWebViewCanScrolled, a flag also read by QRVipWebViewTouchListener. State 4 sets
 * mIsCurIndexPage, which makes back finish instead of stepping back. RefreshLocalReceiver,
 * registered through LocalBroadcastManager, reloads pages after login or payment broadcasts and is
 * unregistered in onDestroy.
 */
package com.bj.soft.hreader.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bj.soft.hreader.app.QReaderBaseActivity;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.utils.ActivityAnimUtil;

/**
 * Vip充值webview activity
 *
 */
@SuppressLint("NewApi")
public class QRVIPWebActivity extends QReaderBaseActivity {
    /**
     * 右边字 ，退出
     */
    private static String mRight = "退出";

    QReaderWebView mHReaderWebView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    ProgressBar mProgressBar;
    LinearLayout mLinPayNetError;

    private LinearLayout mLeftBack;
    private TextView mTvTitle;
    private TextView mTvRight;
    private ImageView mBtnNetError;

    /**
     * 本地广播接收者对象，访问权限为类私有
     */
    private RefreshLocalReceiver mLocalReceiver;
    /**
     * 本地广播管理对象，访问权限为类私有
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * 当且仅当访问url为首页标识时值为true，否则为false
     */
    boolean mIsCurIndexPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DownloadUtils.log("readerTest", "version->" + DownloadUtils.getVersion());
        // setFinishOnTouchOutside(false) keeps a touch outside the window from finishing the
        // activity; it is only called when getVersion returns more than 10.
        if (DownloadUtils.getVersion() > 10) {
            setFinishOnTouchOutside(false);
        }
        // The layout and every view id are looked up by string name through ResourceUtils, so
        // renaming a resource breaks the lookup at runtime, not at compile time.
        setContentView(ResourceUtils.getResId(this.getApplicationContext(), "layout", "hreader_act_wap"));
        initView();
        initListener();
        initData();
    }

    /**
     * 点击后退键或者左上角返回键处理返回逻辑
     */
    final void goBack() {
        // Steps back in web history unless the page was flagged as the index page by load state 4.
        // Example: history A→B with B flagged finishes the activity; with B unflagged the view
        // returns to A.
        if (mHReaderWebView.canGoBack() && !mIsCurIndexPage) {
            mHReaderWebView.goBack();
        } else {
            mIsCurIndexPage = false;
            finish();
        }
    }

    private void initData() {
        mTvTitle.setText("VIP订购");
        Intent intent = getIntent();
        if (null != intent) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                // The start URL is kept in loadurl so RefreshLocalReceiver can reload it after a
                // login broadcast.
                loadurl = extras.getString("url");
            }
        }
        // With no "url" extra or an empty one, nothing is loaded and the page stays blank.
        if (!TextUtils.isEmpty(loadurl)) {
            loadURL(loadurl);
        }
        //swipeLayout data init
        initSwipeRefreshData();
        initRefreshBrocast();
    }

    /**
     * 控制WebView是否允许上下滑动以及下拉刷新
     */
    boolean mWebViewCanScrolled = true;

    private void initListener() {
        // 屏蔽webview点击长按事件
        mHReaderWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // never runs.
                return true;
            }
        });

        // This listener swallows all touches while mWebViewCanScrolled is false.
        mHReaderWebView.setOnTouchListener(new QRVipWebViewTouchListener(this));

        mLeftBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 往回跳网页或者结束界面
                goBack();
            }
        });

        mTvRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the back button, the right label finishes at once without walking back
                // through web history.
                finish();
            }
        });

        mBtnNetError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重新刷新该页面
                reloadWebView();
            }
        });
        //swipeLayout pull listener
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag blocks touches during the pull refresh. webviewRefreshable
                // sets it back on load failure, on finish, or at progress 100.
                mWebViewCanScrolled = false;
                mSwipeRefreshLayout.setRefreshing(true);
                reloadWebView();
            }
        });
    }

    /**
     * 初始化广播注册
     */
    private void initRefreshBrocast() {
        try {
            // Registration sits inside a try, so a failure here only prints a stack trace and the
            // activity keeps running.
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            //定义广播过滤器，定义广播过滤器的内容
            IntentFilter intentFilter = new IntentFilter();
            //登陆回调回来刷新
            intentFilter.addAction("com.reader.tiantianaikan.login.refresh");
            //VIP支付回调回来刷新
            intentFilter.addAction("com.reader.tiantianaikan.pay.refresh");

            mLocalReceiver = new RefreshLocalReceiver(QRVIPWebActivity.this);
            mLocalBroadcastManager.registerReceiver(mLocalReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始颜色主题
     */
    private void initSwipeRefreshData() {
        int colorPrimary = ResourceUtils.getResId(getApplicationContext(), "color", "qreader_color_primary");
        int colorPrimaryDark = ResourceUtils.getResId(getApplicationContext(), "color", "qreader_color_primary_dark");
        int colorAccent = ResourceUtils.getResId(getApplicationContext(), "color", "qreader_color_accent");
        mHReaderWebView.setmSwipeRefreshLayout(mSwipeRefreshLayout);
        // setColorSchemeResources takes resource ids, so the ids resolved by name above are passed
        // directly, not color values.
        mSwipeRefreshLayout.setColorSchemeResources(colorPrimary, colorPrimaryDark, colorAccent);
    }


    /**
     * 初始化View
     */
    private void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_swipe_refresh"));
        mLeftBack = (LinearLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_ll_back"));
        mTvTitle = (TextView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_title"));
        mTvRight = (TextView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_right"));
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(mRight);
        mHReaderWebView = (QReaderWebView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_webview"));
        mProgressBar = (ProgressBar) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_progressbar"));
        mLinPayNetError = (LinearLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_net_error"));
        // A null click listener still makes the overlay clickable, so taps on it are consumed and
        // do not reach the web view underneath.
        mLinPayNetError.setOnClickListener(null);
        mBtnNetError = (ImageView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_error_image_retry"));
        // The bar stays hidden until the first progress event below 100 makes it visible.
        mProgressBar.setVisibility(View.INVISIBLE);
        if (null != mHReaderWebView) {
            // The static mHandler and the webViewLoadResult callback are handed to the web view
            // here; the load callbacks arrive through the latter.
            mHReaderWebView.init(this, null, mHandler, "", webViewLoadResult);
        }
    }

    /**
     * @param url 重新加载url
     */
    final void loadURL(String url) {
        // History is cleared before each load, so goBack cannot return to pages shown before this
        // call.
        mHReaderWebView.clearHistory();
        mHReaderWebView.loadUrl(url);
        mHReaderWebView.setTag(url);
    }

    /**
     * 重新加载当前页面
     */
    final void reloadWebView() {
        if (mHReaderWebView != null) {
            // Stopping first abandons any load still in progress, so the reload starts over from
            // the current URL.
            mHReaderWebView.stopLoading();
            mHReaderWebView.reload();
        }
    }

    /**
     * WebView加载状态回调
     */
    private QReaderWebViewLoad webViewLoadResult = new QReaderWebViewLoad() {
        @Override
        public void loadResult(QReaderWebView webView, int state, Object param) {
            // State codes: 0 failure, 3 finished, 4 url check, 5 progress, 6 hide the error
            // overlay; other codes are ignored.
            switch (state) {
                case 0:
                    // 加载失败，显示重试
                    mLinPayNetError.setVisibility(View.VISIBLE);
                    webviewRefreshable();
                    break;
                case 3:
                    // 加载完成
                    webviewRefreshable();
                    break;
                case 4:
                    // The flag is reset on every URL check and set again only when the new URL
                    // matches. Example: a URL containing "GoBackBookshelf" after its first
                    // character is lowercased, matches, and makes back finish the activity.
                    mIsCurIndexPage = false;
                    String url = mHReaderWebView.getUrl();
                    DownloadUtils.log("readerTest", "webViewLoadResult url:" + url);
                    if (!TextUtils.isEmpty(url)) {
                        if (url.toLowerCase().indexOf("gobackbookshelf") > 0) {
                            mIsCurIndexPage = true;
                        } else if (url.startsWith("http://client.reader.example/bs/search.html")) {
                            mIsCurIndexPage = true;
                        }
                    }
                    break;
                case 5:
                    // 加载进度
                    if (null != param) {
                        // param is expected to be an Integer from 0 to 100; any other type throws
                        // ClassCastException.
                        int progress = (Integer) param;
                        // At 100 the bar is hidden and the pull refresh ends. Example: a value of
                        // 40 shows the bar and sets it to 40.
                        if (progress == 100) {
                            mProgressBar.setVisibility(View.GONE);
                            webviewRefreshable();
                        } else {
                            if (mProgressBar.getVisibility() != View.VISIBLE) {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }

                            mProgressBar.setProgress(progress);
                        }
                    }
                    break;

                case 6:
                    mLinPayNetError.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 结束下拉刷新状态并允许WebView滑动
     */
    final void webviewRefreshable() {
        // The failure, finish and progress-100 paths all call this, so any of them ends the
        // refresh spinner and unblocks touches.
        mSwipeRefreshLayout.setRefreshing(false);
        mWebViewCanScrolled = true;
    }


    /**
     * 启动时传入的网址
     */
    String loadurl = "";


    /**
     * @param activity
     * @param url      跳转的页面
     * @param right    右名字
     */
    public static void starActivity(Activity activity, String url, String right) {
        // With a null activity nothing happens, and mRight is left unchanged.
        if (null != activity) {
            // mRight is static, so this label is used by the next instance whose initView runs,
            // and it stays set for later launches.
            mRight = right;
            Intent intent = new Intent(activity, QRVIPWebActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
            // The enter animation is applied right after startActivity on the calling activity.
            ActivityAnimUtil.setAnim(activity, ResourceUtils.getResId(activity.getApplicationContext(), "anim", "hreader_push_left_in"), ResourceUtils.getResId(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
        }
    }

    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    @Override
    public void onBackPressed() {
        // The hardware back key uses the same web-history logic as the top-left back button.
        goBack();
    }


    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish, so it runs on every way out: goBack, the
        // right label and the back key.
        ActivityAnimUtil.setAnim(this, ResourceUtils.getResId(getApplicationContext(), "anim", "hreader_push_right_in"), ResourceUtils.getResId(getApplicationContext(), "anim", "hreader_push_right_out"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the local broadcast manager from delivering to a receiver that still
        // points at this destroyed activity.
        mLocalBroadcastManager.unregisterReceiver(mLocalReceiver);
        try {
            if (null != mHReaderWebView) {
                // Destroying the web view is wrapped in a try, so an exception only prints a stack
                // trace and does not interrupt teardown.
                mHReaderWebView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
