/*
 * Receives callbacks from the GeTui push SDK. A new client id is reported together with the
 * current user id. A transmitted message is acknowledged to the SDK, then its payload is parsed
 * into an HReaderPushItem and shown through PushNotifier. The remaining callbacks only log what
 * they receive. The client-id and message handlers catch every exception and print it, so a
 * malformed payload does not propagate out of them.
 */
package com.bj.soft.hreader.push;

import android.content.Context;
import android.text.TextUtils;

import com.bj.soft.hreader.download.DownloadUtils;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class QReaderIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {

        try {
            DownloadUtils.log("pushTest", "onReceiveClientId -> clientid = " + clientid);

            String userId = DownloadUtils.getUserId();

            DownloadUtils.log("pushTest", "getui-cid-------:" + clientid);
            DownloadUtils.log("pushTest", "getui-userId:" + userId);

            // Reporting needs both ids; if getUserId returns null or an empty string, nothing is
            // reported for this client id.
            if (!TextUtils.isEmpty(clientid) && !TextUtils.isEmpty(userId)) {
                // reportClientId is static, so calling it through the instance uses none of the
                // instance's state.
                PushNotifier.getInstance().reportClientId(context, clientid, userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        try {
            DownloadUtils.log("pushTest", "onReceiveMessageData -> msg = " + msg);
            // The task id and message id identify the message in the feedback sent back below; the
            // other fields are only logged.
            String taskid = msg.getTaskId();
            String messageid = msg.getMessageId();
            byte[] payload = msg.getPayload();
            String pkg = msg.getPkgName();
            String cid = msg.getClientId();
            String appid = msg.getAppid();

            // 第三方回执调用接口
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            // The feedback is sent before the payload is parsed, so it goes out even when parsing
            // or display fails later; its outcome is only logged.
            DownloadUtils.log("pushTest", "call sendFeedbackMessage = " + ((result) ? "success" : "failed"));

            DownloadUtils.log("pushTest", "onReceiveMessageData -> appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = "
                    + messageid + "\npkg = " + pkg + "\ncid = " + cid);

            if (payload == null) {
                DownloadUtils.log("pushTest", "receiver payload = null");
            } else {
                // Decodes the bytes with the platform default charset before
                // ResourceUtils.parsePushItem builds the item.
                String data = new String(payload);
                DownloadUtils.log("pushTest", "receiver payload = " + data);
                HReaderPushItem pushItem = ResourceUtils.parsePushItem(data);
                // A null item means the payload could not be parsed, and nothing is shown.
                if (pushItem != null) {
                    // 展示消息
                    PushNotifier.getInstance().showNotification(context, pushItem);
                } else {
                    DownloadUtils.log("pushTest", "parser Payload error");
                }

            }

            DownloadUtils.log("pushTest",
                    "----------------------------------------------------------------------------------------------");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        DownloadUtils.log("QReaderIntentService", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        DownloadUtils.log("QReaderIntentService", "onReceiveCommandResult -> " + cmdMessage);

        // Only the action value 10006 is handled. Those messages are cast to FeedbackCmdMessage to
        // log the feedback's task, action id, result and time.
        int action = cmdMessage.getAction();

        // 第三方回执结果
        if (action == 10006) {
            FeedbackCmdMessage feedbackCmdMsg = (FeedbackCmdMessage) cmdMessage;

            String appid = feedbackCmdMsg.getAppid();
            String taskid = feedbackCmdMsg.getTaskId();
            String actionid = feedbackCmdMsg.getActionId();
            String result = feedbackCmdMsg.getResult();
            long timestamp = feedbackCmdMsg.getTimeStamp();
            String cid = feedbackCmdMsg.getClientId();

            DownloadUtils.log("QReaderIntentService", "onReceiveCommandResult -> appid = " + appid + "\ntaskid = " + taskid
                    + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = "
                    + timestamp);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // Notifications displayed by the SDK itself are only logged here; they are not turned into
        // HReaderPushItem objects or passed to PushNotifier.
        DownloadUtils.log("QReaderIntentService", "onNotificationMessageArrived -> " + "appid = " + msg.getAppid() + "\ntaskid = "
                + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = "
                + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        // Clicks on SDK-displayed notifications are likewise only logged; no activity is started
        // here.
        DownloadUtils.log("QReaderIntentService", "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() + "\ntaskid = "
                + msg.getTaskId() + "\nmessageid = " + msg.getMessageId() + "\npkg = " + msg.getPkgName() + "\ncid = "
                + msg.getClientId() + "\ntitle = " + msg.getTitle() + "\ncontent = " + msg.getContent());
    }
}
