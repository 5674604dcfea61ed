/*
 * Receives the login-refresh and pay-refresh local broadcasts and reloads the owning activity's
 * web view. Each constructor fills exactly one of the two activity fields and leaves the other
 * null. onReceive passes the broadcast to onReceiveWeb when webActivity is set and otherwise
 * handles it for QRVIPWebActivity. Login broadcasts may carry a "jumpurl" extra. Pay broadcasts
 * load the user page on the VIP side and do nothing on the web side.
 */
package com.bj.soft.hreader.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bj.soft.hreader.download.DownloadUtils;

/**
 * 登陆或VIP支付后广播接收者，用于WebView重加载
 *
 */
 class RefreshLocalReceiver extends BroadcastReceiver {
    final QRVIPWebActivity activity ;
    final QReaderWebActivity webActivity;

     RefreshLocalReceiver(QRVIPWebActivity activity) {
         this.activity = activity ;
         this.webActivity = null;
    }

    RefreshLocalReceiver(QReaderWebActivity activity) {
        this.activity = null;
        this.webActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // webActivity is checked first; the VIP branch below reads activity, which the first
        // constructor fills.
        if (webActivity != null) {
            onReceiveWeb(webActivity, intent);
        } else if (null != intent) {
            String action = intent.getAction();
            DownloadUtils.log("readerTest", "onReceive action--:" + action);

            if (TextUtils.equals("com.reader.tiantianaikan.login.refresh", action)) {
                //登陆回调
                String jumpurl = intent.getExtras().getString("jumpurl", "");
                DownloadUtils.log("readerTest", "onReceive jumpurl:" + jumpurl);

                // Without a jumpurl, the start URL is reloaded and a toast asks the user to finish
                // paying; when loadurl is empty, neither happens.
                if (TextUtils.isEmpty(jumpurl)) {
                    if (!TextUtils.isEmpty(activity.loadurl)) {
                        activity.loadURL(activity.loadurl);
                        //登陆成功，请您继续点击完成支付
                        Toast.makeText(activity.getApplicationContext(),
                                "登录成功，请您继续点击完成支付", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The start URL load is followed at once by the jumpurl load, which replaces
                    // it; each loadURL clears history, so back will not return to the start page.
                    if (!TextUtils.isEmpty(activity.loadurl)) {
                        activity.loadURL(activity.loadurl);
                    }
                    String loadUrl = DownloadUtils.buildUrl(jumpurl);
                    activity.loadURL(loadUrl);
                    Toast.makeText(activity.getApplicationContext(),
                            "登录成功，请您继续点击完成支付", Toast.LENGTH_LONG).show();
                }
            } else if (TextUtils.equals("com.reader.tiantianaikan.pay.refresh", action)) {
                // After a payment broadcast, the VIP activity always switches to the fixed user
                // page, whatever page was showing.
                activity.loadURL("http://client.reader.example/bs/user.html");
            }
        }
    }

    /** The behaviour for {@link QReaderWebActivity}. */
    private void onReceiveWeb(QReaderWebActivity activity, Intent intent) {
        if (intent != null) {

            String action = intent.getAction();
            DownloadUtils.log("readerTest", "web onReceive action:" + action);
            if (TextUtils.equals("com.reader.tiantianaikan.login.refresh", action)) {// 刷新登录页面

                String jumpurl = intent.getExtras().getString("jumpurl", "");
                DownloadUtils.log("readerTest", "web onReceive jumpurl:" + jumpurl);

                // Without a jumpurl the activity's original mLoadurl is reloaded (nothing when it is
                // empty); a jumpurl is loaded through DownloadUtils.buildUrl.
                if (TextUtils.isEmpty(jumpurl)) {

                    if (!TextUtils.isEmpty(activity.mLoadurl)) {
                        activity.loadURL(activity.mLoadurl);
                    }
                } else {
                    // Unlike the VIP branch, no toast is shown on either path here.
                    activity.loadURL(DownloadUtils.buildUrl(jumpurl));
                }

            } else if (TextUtils.equals("com.reader.tiantianaikan.pay.refresh", action)) {// 刷新充值页面
            }
        }
    }
}
