// Stand-in for the Getui push SDK's PushManager (no registry serves that SDK): keeps the intent
// service class the app registers and the receipts (feedback) the app sends for its messages.
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {

    private static final PushManager instance = new PushManager();

    /** The app's GTIntentService, as registered. */
    public Class<? extends GTIntentService> intentService;
    /** Receipts sent, each "taskid/messageid/actionid". */
    public final List<String> feedbacks = new ArrayList<String>();

    public static PushManager getInstance() {
        return instance;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
    }

    /**
     * This stub always answers true and sends nothing; Getui's call reports the receipt to its
     * server.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        feedbacks.add(taskid + "/" + messageid + "/" + actionid);
        return true;
    }
}
