package com.bj.soft.hreader.push;

import android.content.Context;

import com.bj.soft.hreader.download.DownloadUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the push client id with the user id to the server; once the server takes it, the pair is
 * stored as qr_oldcid_key / qr_olduserid_key so that PushNotifier.reportClientId sends it only
 * when it changes.
 */
public class ClientIdReportTask implements Runnable {

    private final Context context;
    private final String cid;
    private final String userId;

    public ClientIdReportTask(Context context, String cid, String userId) {
        this.context = context;
        this.cid = cid;
        this.userId = userId;
    }

    @Override
    public void run() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("cid", cid);
            params.put("userid", userId);
            JSONObject json = DownloadUtils.postServer("/push/cid", params);
            // Only status 0 counts as taken; a reply without a status reads as -1.
            if (json != null && json.optInt("status", -1) == 0) {
                DownloadUtils.setStringPref("qr_oldcid_key", cid);
                DownloadUtils.setStringPref("qr_olduserid_key", userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
