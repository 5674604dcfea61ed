/*
 * Presents a gzip-compressed HTTP body as decompressed bytes.
 */
package com.bj.soft.hreader.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class GzipEntity extends DecodingEntity {

    public GzipEntity(HttpEntity entity) {
        super(entity);
    }

    @Override
    final InputStream decode(final InputStream stream) throws IOException {

        // The gzip header is read here, so a body that isn't gzip makes getContent throw
        // IOException.
        return new GZIPInputStream(stream);
    }

    @Override
    public final Header getContentEncoding() {
        // Callers receive decompressed bytes, so no content encoding is reported.
        return null;
    }

    @Override
    public final long getContentLength() {
        return -1;
    }
}
