package com.bj.soft.hreader.push;

import android.content.Context;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.net.HttpResult;
import com.bj.soft.hreader.net.HttpUtil;
import com.yxxinglin.xzid1636.R;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import java.net.URLEncoder;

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
            String url = context.getString(R.string.hreader_server_url) + "/push/cid?cid=" + URLEncoder.encode(cid, "utf-8")
                    + "&userid=" + URLEncoder.encode(userId, "utf-8");
            HttpResult result = HttpUtil.execute(new DefaultHttpClient(), new HttpGet(url));
            String json = result == null ? null : result.getString("utf-8");
            DownloadUtils.log("pushTest", "report cid result:" + json);
            if (json != null && new JSONObject(json).optInt("status", -1) == 0) {
                DownloadUtils.setStringPref("qr_oldcid_key", cid);
                DownloadUtils.setStringPref("qr_olduserid_key", userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
