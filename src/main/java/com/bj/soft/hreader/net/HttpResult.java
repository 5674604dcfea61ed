/*
 * Holds an HTTP response's entity and its headers, indexed by header name, as filled in by
 * HttpUtil.execute.
 */
package com.bj.soft.hreader.net;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import com.bj.soft.hreader.download.DownloadUtils;

public final class HttpResult {

    private HttpEntity entity;
    private HashMap headers;

    public final String getString(String encode) {
        String tmp = null;
        try {
            // Reads and consumes the entity. Any failure, including a missing entity, is printed
            // and yields null.
            tmp = EntityUtils.toString(entity, encode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tmp;
    }

    public final HashMap getHeaders() {
        return headers;
    }

    public final void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public final void setHeaders(Header[] headers) {
        this.headers = new HashMap();
        // A null array throws NullPointerException. Headers that share a name keep only the last
        // one, e.g. of two Set-Cookie headers only the second remains.
        for (Header header : headers) {
            DownloadUtils.log("dalongTest", "header name:" + header.getName());
            DownloadUtils.log("dalongTest", "header value:" + header.getValue());
            this.headers.put(header.getName(), header);
        }
    }
}
