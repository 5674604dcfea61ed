// Stand-in for the Getui push SDK's GTCmdMessage (no registry serves that SDK): a command result
// the SDK hands to GTIntentService.onReceiveCommandResult, known by its action code.
package com.igexin.sdk.message;

public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
