// Stand-in for the Getui push SDK's message base (no registry serves that SDK): what every pushed
// message carries, shared by GTTransmitMessage and GTNotificationMessage.
package com.igexin.sdk.message;

public abstract class GTPushMessage {

    private final String appid, taskId, messageId, pkgName, clientId;

    GTPushMessage(String appid, String taskId, String messageId, String pkgName, String clientId) {
        this.appid = appid;
        this.taskId = taskId;
        this.messageId = messageId;
        this.pkgName = pkgName;
        this.clientId = clientId;
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
