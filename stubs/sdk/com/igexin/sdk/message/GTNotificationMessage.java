// Stand-in for the Getui push SDK's GTNotificationMessage (no registry serves that SDK): a
// notification the SDK itself shows, with its title and content.
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTPushMessage {

    private final String title, content;

    public GTNotificationMessage(String appid, String taskId, String messageId, String pkgName, String clientId, String title, String content) {
        super(appid, taskId, messageId, pkgName, clientId);
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
