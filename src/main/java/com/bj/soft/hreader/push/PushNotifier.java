/*
 * Shows a system notification for a parsed push item, and reports the push client id together with
 * the user id. showNotification turns the item's numeric action into an intent: either an external
 * URL viewed with ACTION_VIEW, or the splash activity with the action and data as extras. It
 * silently drops items whose action or id is not a usable number. reportClientId starts a
 * background report only when the pair differs from the values stored in preferences.
 */
package com.bj.soft.hreader.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.bj.soft.hreader.app.QReaderSplashActivity;
import com.bj.soft.hreader.download.DownloadUtils;
import com.yxxinglin.xzid1636.R;

public class PushNotifier {

    private static PushNotifier instance;

    private NotificationManager notificationManager;
    /**
     * Static and in memory, so it restarts at 0 with the process. Each notification takes a new
     * value, so two in-app intents that differ only in extras get separate PendingIntents, and
     * FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification still shown.
     */
    private static int requestCode = 0;// 请求标识(getActivity的第二个参数)，每次递增

    private PushNotifier() {

    }

    public static synchronized PushNotifier getInstance() {
        if (instance == null) {
            synchronized (PushNotifier.class) {
                if (instance == null) {
                    instance = new PushNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * 上报个推cid和用户id
     * @param context
     * @param cid
     * @param userId
     */
    public static void reportClientId(final Context context, final String cid, final String userId) {
        // Nothing is reported while offline. cid and userId must be non-null, since equals is
        // called on them.
        if (DownloadUtils.isNetworkConnected(context)) {
            // These stored values are only read here; a change in either one, e.g. the same cid
            // with a new user id, starts a report.
            String oldCid = DownloadUtils.getPreference("qr_oldcid_key", "");
            DownloadUtils.log("pushTest", "getOldGeTuiCID------:" + oldCid);

            String oldUserId = DownloadUtils.getPreference("qr_olduserid_key", "");
            DownloadUtils.log("pushTest", "getOldGeTuiUserid--:" + oldUserId);
            // 如果和上次获取值不相同才需要重新请求服务器，否则不需要
            if (!cid.equals(oldCid) || !userId.equals(oldUserId)) {
                Thread reportThread = new Thread(new ClientIdReportTask(context, cid, userId));/* 新建线程，提交代码 */
                reportThread.setName("thread_geTuiRequest2S"); /* 设置线程名字以便管理 */
                reportThread.start(); /* 线程启动 */
            }
        }
    }

    public final void showNotification(Context context, HReaderPushItem pushItem) {
        int action;

        try {
            // e.g. "abc" throws NumberFormatException, and the item is dropped without any
            // notification.
            action = Integer.valueOf(pushItem.mPushAction);
        } catch (Exception e) {
            return;
        }

        // 定义意图
        Intent intent = null;
        switch (action) {
        case HReaderPushItem.ACTION_LINK_OUTSIDE: { // 外部链接
            // For action 1, mPushData goes through ResourceUtils.getActionUrl, and the resulting
            // URI is opened by whatever app handles ACTION_VIEW for it.
            final Uri uri = Uri.parse(ResourceUtils.getActionUrl(pushItem.mPushData));
            intent = new Intent(Intent.ACTION_VIEW, uri);
            break;
        }

        case HReaderPushItem.ACTION_LINK_WITHIN: { // 内部链接
            intent = new Intent(context, QReaderSplashActivity.class);

            // If the splash activity is already in the task, the activities above it are cleared
            // before it gets this intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            final Bundle bundle = new Bundle();
            bundle.putString("action", pushItem.mPushAction);
            bundle.putString("data", pushItem.mPushData);

            intent.putExtras(bundle);

            intent.setData(Uri.parse("three://push/getui"));
            break;
        }
        // Any other number, e.g. 3, leaves intent null, so the item is dropped below.
        default:
            intent = null;
            break;
        }

        if (intent == null) {
            return;
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int notifyID;
        try {
            // mPushID doubles as the notification id, so a later push with the same id, e.g. "17",
            // replaces the earlier notification. A non-numeric id drops the item.
            notifyID = Integer.valueOf(pushItem.mPushID);
        } catch (Exception e) {
            return;
        }

        // Create a PendingIntent
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode++, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        // 在这里提供启动目标Activity的PendingIntent
        builder.setContentIntent(pendingIntent);

        builder.setTicker(pushItem.mPushTitle);
        builder.setContentTitle(pushItem.mPushTitle);
        builder.setContentText(pushItem.mPushContent);
        builder.setSmallIcon(R.drawable.push_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push));
        builder.setShowWhen(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // Tapping the notification fires the PendingIntent and removes the notification.
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        notificationManager.notify(notifyID, notification);
    }

}
