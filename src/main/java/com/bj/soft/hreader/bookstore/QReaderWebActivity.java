/*
 * Shows a bookstore page in a QReaderWebView inside a swipe-to-refresh layout, under a title bar
 * with a back button, a right-hand button that closes the screen, a progress bar and a retry view
 * for load errors. starActivity puts the right-button label and user agent in static fields and
 * the page address in the "url" extra. onCreate then builds views, listeners, data, swipe colours
 * and broadcast registration. The web view reports load events through webViewLoadResult, whose
 * state codes drive the error view, progress bar, title and index-page flag. A swipe refresh
 * clears mWebViewCanScrolled, and webviewRefreshable sets it again when loading ends or fails.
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
public class QReaderWebActivity extends QReaderBaseActivity {

    QReaderWebView mHReaderWebView;

    ProgressBar mProgressBar;
    LinearLayout mLinPayNetError;
    SwipeRefreshLayout mSwipeRefresh;

    private ImageView mBtnNetError;

    TextView mTvTitle;
    private TextView mTvRight;
    private LinearLayout mLeftBack;

    /**
     * Static, so the value from the latest starActivity call is used by the next instance when
     * initView passes it to the web view.
     */
    private static String mUA = "";

    /**
     * Right-button label; starActivity overwrites it, and it stays for later instances in the same
     * process.
     */
    private static String mRight = "书架";
    /**
     * True on the bookstore index page or a URL containing "gobackbookshelf"; goBack then closes
     * the activity instead of stepping back in web history.
     */
    boolean mIsCurIndexPage = false;
    String mLoadurl = "";

    /**
     * While false, HReaderWebViewTouchListener consumes every touch on the web view.
     */
    boolean mWebViewCanScrolled = true;



    /**
     * Passed to the web view in initView; handleMessage ignores every message it receives.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    private LocalBroadcastManager mLocalBroadcastManager;
    private RefreshLocalReceiver mLocalReceiver;

    /**
     * The static fields are written before the intent starts, so the new instance reads them in
     * initView; a null activity returns without starting anything or changing them.
     */
    public static void starActivity(Activity activity, String url, String right, String UA) {
        if (activity == null) {
            return;
        }
        mRight = right;
        mUA = UA;
        Intent intent = new Intent(activity, QReaderWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        ActivityAnimUtil.overrideTransition(activity, ResourceUtils.getResId(activity.getApplicationContext(), "anim", "hreader_push_left_in"), ResourceUtils.getResId(activity.getApplicationContext(), "anim", "hreader_push_left_out"));

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DownloadUtils.log("readerTest", "version->" + DownloadUtils.getSdkVersion());

        // SDK versions above 10 are API 11 and later, where setFinishOnTouchOutside is available.
        if (DownloadUtils.getSdkVersion() > 10) {// 3.0 及以上允许使用本设置

            setFinishOnTouchOutside(false);
        }
        setContentView(ResourceUtils.getResId(getApplicationContext(), "layout", "hreader_act_wap"));
        // initView must run first: initListener and initSwipeRefreshData dereference the views it
        // finds, and initData loads the page only after init has attached the load callback.
        initView();
        initListener();
        initData();
        initSwipeRefreshData();
        initRefreshBrocast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalBroadcastManager.unregisterReceiver(mLocalReceiver);

        // A failure while destroying the web view is printed and ignored, so teardown still
        // completes.
        try {
            if (mHReaderWebView != null) {
                mHReaderWebView.destroy();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void initRefreshBrocast() {
        try {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext()); // 获取实例
            IntentFilter intentFilter = new IntentFilter();
            // Login and pay refresh actions both go to one RefreshLocalReceiver holding this
            // activity; local broadcasts are delivered only within this process.
            intentFilter.addAction("com.reader.tiantianaikan.login.refresh");
            intentFilter.addAction("com.reader.tiantianaikan.pay.refresh");
            mLocalReceiver = new RefreshLocalReceiver(this);
            mLocalBroadcastManager.registerReceiver(mLocalReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initSwipeRefreshData() {
        int color_primary = ResourceUtils.getResId(getApplicationContext(), "color", "qreader_color_primary");
        int color_primary_dark = ResourceUtils.getResId(getApplicationContext(), "color", "qreader_color_primary_dark");
        int color_accent = ResourceUtils.getResId(getApplicationContext(), "color", "qreader_color_accent");
        mHReaderWebView.setmSwipeRefreshLayout(mSwipeRefresh);
        // The three colours, looked up by name, cycle in the refresh spinner.
        mSwipeRefresh.setColorSchemeResources(color_primary, color_primary_dark, color_accent);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        ActivityAnimUtil.overrideTransition(this, ResourceUtils.getResId(getApplicationContext(), "anim", "hreader_push_right_in"), ResourceUtils.getResId(getApplicationContext(), "anim", "hreader_push_right_out"));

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
    public void onStop() {
        super.onStop();
    }


    /**
     * 初始化控件
     */
    private void initView() {

        mSwipeRefresh = (SwipeRefreshLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_swipe_refresh"));

        mLeftBack = (LinearLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_ll_back"));
        mTvTitle = (TextView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_title"));
        // Stays empty until the page title arrives through load state 4.
        mTvTitle.setText("");
        mTvRight = (TextView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_tv_right"));
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText(mRight);

        mHReaderWebView = (QReaderWebView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_webview"));

        mProgressBar = (ProgressBar) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_progressbar"));

        mLinPayNetError = (LinearLayout) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_net_error"));
        // Setting even a null listener makes the error view clickable, so taps on it are consumed
        // rather than passed to views beneath.
        mLinPayNetError.setOnClickListener(null);
        mBtnNetError = (ImageView) findViewById(ResourceUtils.getResId(getApplicationContext(), "id", "hreader_error_image_retry"));

        // Hidden until the first progress report below 100.
        mProgressBar.setVisibility(View.INVISIBLE);

        if (mHReaderWebView != null) {
            mHReaderWebView.init(this, null, mHandler, mUA, webViewLoadResult);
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

        // Only a non-empty url extra is loaded; otherwise the web view stays blank.
        if (!TextUtils.isEmpty(mLoadurl)) {
            loadURL(mLoadurl);
        }
    }

    /**
     * webview返回状态
     */
    private QReaderWebViewLoad webViewLoadResult = new QReaderWebViewLoad() {

        @Override
        public void loadResult(QReaderWebView webView, int state, Object param) {
            // State codes: 0 load error, 3 load finished, 4 title received, 5 progress, 6 hide
            // error view; any other code is ignored.
            switch (state) {
                case 0: // 加载出错

                    mLinPayNetError.setVisibility(View.VISIBLE);
                    // Ending the refresh on error stops the spinner and lets touches reach the web
                    // view again.
                    webviewRefreshable();
                    break;
                case 3: // 加载完成
                    webviewRefreshable();
                    break;

                case 4: // 收到页面标题
                    // Reset first so a page matching neither check clears the flag left by an
                    // earlier page; an empty URL also leaves it false.
                    mIsCurIndexPage = false;
                    String url = mHReaderWebView.getUrl();
                    DownloadUtils.log("readerTest", "webViewLoadResult url:" + url);
                    if (!TextUtils.isEmpty(url)) {
                        if (param != null) {
                            try {
                                // A non-String param throws ClassCastException here, which is
                                // caught and leaves the title unchanged.
                                final String title = (String) param;
                                mTvTitle.setText(title);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Lowercasing makes the marker search case-insensitive, so
                        // ".../GoBackBookShelf" is found at a positive index.
                        String lowerUrl = url.toLowerCase();
                        int shelfIndex = lowerUrl.indexOf("gobackbookshelf");
                        // The check is shelfIndex > 0, not >= 0, so a URL that begins with
                        // "gobackbookshelf" does not match.
                        if (shelfIndex > 0) {
                            mIsCurIndexPage = true;
                        } else {
                            // The index page is recognised by a fixed prefix, compared against the
                            // original URL case-sensitively.
                            if (url.startsWith("http://client.bookstore.example/bs/index.html")) {
                                mIsCurIndexPage = true;
                            }
                        }
                    }

                    break;

                case 5: // 加载进度
                    if (param != null) {

                        // A non-Integer param throws ClassCastException here, uncaught.
                        int progress = (Integer) param;

                        // For example, 40 shows the bar at 40, while 100 hides it with GONE and
                        // ends any refresh in progress.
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

                case 6: // 隐藏出错页面
                    mLinPayNetError.setVisibility(View.GONE);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 初始化监听器
     */
    private void initListener() {
        // Returning true consumes every long press, so the web view's default long-press handling
        // never runs.
        mHReaderWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mHReaderWebView.setOnTouchListener(new HReaderWebViewTouchListener(this));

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
                reloadWebView();
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is cleared before reloading, so touches on the web view are consumed
                // until a load finishes or fails.
                mWebViewCanScrolled = false;
                mSwipeRefresh.setRefreshing(true);
                reloadWebView();
            }
        });
    }

    /**
     * 重新加载页面
     */
    final void reloadWebView() {
        if (mHReaderWebView != null) {
            // Stopping first drops any load still in progress before the page is fetched again.
            mHReaderWebView.stopLoading();
            mHReaderWebView.reload();
        }
    }

    /**
     * 页面跳转
     */
    final void loadURL(final String URL) {
        // Clearing history makes this page the start of navigation, so goBack closes the activity
        // from here; the tag keeps the requested URL.
        mHReaderWebView.clearHistory();
        mHReaderWebView.loadUrl(URL);
        mHReaderWebView.setTag(URL);
    }


    @Override
    public void onBackPressed() {
        goBack();

    }

    final void goBack() {
        // Steps back through web history unless there is none or the index page is showing; in
        // those cases the flag is reset and the activity closes.
        if (mHReaderWebView.canGoBack() && !mIsCurIndexPage) {
            mHReaderWebView.goBack();
        } else {
            mIsCurIndexPage = false;
            finish();
        }
    }

    /**
     * Called on load error, load finish and progress 100, so any of them stops the spinner and
     * lets touches reach the web view.
     */
    final void webviewRefreshable() {
        mSwipeRefresh.setRefreshing(false);
        mWebViewCanScrolled = true;
    }
}
