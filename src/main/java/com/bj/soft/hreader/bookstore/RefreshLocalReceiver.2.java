package com.bj.soft.hreader.bookstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bj.soft.hreader.download.DownloadUtils;

class RefreshLocalReceiver extends BroadcastReceiver {

    final   QReaderWebActivity activity;

    RefreshLocalReceiver(QReaderWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {

            String action = intent.getAction();
            DownloadUtils.log("readerTest", "web onReceive action:" + action);
            if (TextUtils.equals("com.reader.tiantianaikan.login.refresh", action)) {// 刷新登录页面

                // getExtras() returns null when the intent has no extras, so this call throws in
                // that case.
                String jumpurl = intent.getExtras().getString("jumpurl", "");
                DownloadUtils.log("readerTest", "web onReceive jumpurl:" + jumpurl);

                // Both branches reload the activity's original mLoadurl, so a non-empty jumpurl
                // only shows up in the log. Nothing is loaded when mLoadurl is empty.
                if (TextUtils.isEmpty(jumpurl)) {

                    if (!TextUtils.isEmpty(activity.mLoadurl)) {
                        activity.loadURL(activity.mLoadurl);
                    }
                } else {
                    if (!TextUtils.isEmpty(activity.mLoadurl)) {
                        activity.loadURL(activity.mLoadurl);
                    }
                }

            } else if (TextUtils.equals("com.reader.tiantianaikan.pay.refresh", action)) {// 刷新充值页面
            }
        }
    }
}
