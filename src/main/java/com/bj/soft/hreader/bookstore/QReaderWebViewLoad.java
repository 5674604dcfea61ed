package com.bj.soft.hreader.bookstore;

/**
 * How a QReaderWebView's page load goes. States: 0 load error, 3 load finished, 4 title received
 * (param: the title), 5 progress (param: Integer 0-100), 6 loaded without error (hide the error
 * view).
 */
public interface QReaderWebViewLoad {

    void loadResult(QReaderWebView webView, int state, Object param);
}
