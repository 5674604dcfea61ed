/*
 * init sets up everything the view needs: JavaScript, the user agent, the QReaderJavascript bridge
 * and both clients. Until it runs, the view has no bridge and reports nothing. Page events become
 * numbered states through report, which drops them when no QReaderWebViewLoad was given.
 * mLoadError is reset at each page start and decides whether a finished page also reports 6.
 * Scrolling switches the attached SwipeRefreshLayout on or off.
 */
package com.bj.soft.hreader.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.widget.HReaderViewPager;

/**
 * The bookstore's web view: runs the pages with the XY_JS bridge, tells its QReaderWebViewLoad how
 * each load goes, and allows pull-to-refresh only at the top of the page.
 */
public class QReaderWebView extends WebView {

    private QReaderJavascript mJavascript;
    private QReaderWebViewLoad mLoadResult;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by onReceivedError and cleared by onPageStarted, so it covers only the current load.
     */
    private boolean mLoadError = false;

    public QReaderWebView(Context context) {
        super(context);
    }

    public QReaderWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(final Activity activity, HReaderViewPager viewPager, Handler handler, String userAgent,
                     QReaderWebViewLoad loadResult) {
        mLoadResult = loadResult;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // A null or empty agent keeps the WebView's own.
        if (!TextUtils.isEmpty(userAgent)) {
            settings.setUserAgentString(userAgent);
        }
        mJavascript = new QReaderJavascript(activity, viewPager, this, handler);
        addJavascriptInterface(mJavascript, QReaderJavascript.NAME);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When parseScheme answers false the WebView loads the URL as usual; otherwise the
                // URL goes to an ACTION_VIEW intent and the WebView skips it.
                if (!mJavascript.parseScheme(url)) {
                    return false;
                }
                // Links into other apps (e.g. Alipay) go to the system.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clears the flag left by an earlier failed load, so a good reload can report 6
                // again.
                mLoadError = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DownloadUtils.log("readerTest", "web error " + errorCode + ":" + description + " " + failingUrl);
                mLoadError = true;
                // State 0 carries the error description as its param.
                report(0, description);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished also follows a failed load, so 6 is sent only when no error
                // arrived since the page started; 3 is sent either way.
                if (!mLoadError) {
                    report(6, null);
                }
                report(3, url);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                report(5, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                report(4, title);
            }
        });
    }

    /**
     * With no listener set, events are dropped instead of failing.
     */
    private void report(int state, Object param) {
        if (mLoadResult != null) {
            mLoadResult.loadResult(this, state, param);
        }
    }

    public void setmSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Pull-to-refresh works only at the very top (t == 0). Once the page is scrolled down it
        // is disabled, so a downward swipe mid-page scrolls the page instead of refreshing it.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(t == 0);
        }
    }
}
