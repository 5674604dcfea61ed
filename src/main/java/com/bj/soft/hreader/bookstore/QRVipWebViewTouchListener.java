/*
 * Touch listener for the VIP web view: on press or release it focuses the view if needed, and it
 * consumes every touch while the activity's mWebViewCanScrolled flag is false, for example during
 * a pull refresh.
 */
package com.bj.soft.hreader.bookstore;

import android.view.MotionEvent;
import android.view.View;

/**
 * {@link QRVIPWebActivity}触屏控制类
 *
 */
class QRVipWebViewTouchListener implements View.OnTouchListener {
    final QRVIPWebActivity activity;

    QRVipWebViewTouchListener(QRVIPWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        return !activity.mWebViewCanScrolled;
    }
}
