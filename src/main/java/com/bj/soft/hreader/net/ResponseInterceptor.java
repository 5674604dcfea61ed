/*
 * Swaps an HTTP response's entity for a GzipEntity wrapped around it whenever its Content-Encoding
 * header says gzip; any other response is left as it was.
 */
package com.bj.soft.hreader.net;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Hands a gzip-encoded response body out decoded, through GzipEntity.
 */
final class ResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) throws IOException {
        HttpEntity entity = response.getEntity();
        // A response with no entity, or an entity without a Content-Encoding header, gives null
        // here and is not touched.
        Header encoding = entity == null ? null : entity.getContentEncoding();
        // Case is ignored, so "GZIP" matches.
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            response.setEntity(new GzipEntity(entity));
        }
    }
}
