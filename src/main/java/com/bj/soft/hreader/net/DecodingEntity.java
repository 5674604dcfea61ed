/*
 * Wraps an HTTP entity so that readers get its body through a decoding stream supplied by the
 * subclass's decode method. getContent decodes lazily, and writeTo drains that decoded stream into
 * an output stream.
 */
package com.bj.soft.hreader.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

abstract class DecodingEntity extends HttpEntityWrapper {


    private InputStream decodedStream;

    public DecodingEntity(HttpEntity entity) {
        super(entity);
    }

    abstract InputStream decode(final InputStream stream) throws IOException;

    @Override
    public InputStream getContent() throws IOException {

        // A streaming entity's content can be read only once, so the decoded stream is built on
        // the first call and the same instance is returned afterwards.
        if (this.wrappedEntity.isStreaming()) {
            if (this.decodedStream == null) {
                this.decodedStream = this.decode(this.wrappedEntity.getContent());
            }
            return this.decodedStream;
        }
        // Repeatable content is decoded afresh on each call.
        return this.decode(this.wrappedEntity.getContent());
    }

    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        final InputStream instream = this.getContent();
        try {
            // Copies in 2048-byte chunks and leaves the caller's output stream open.
            final byte[] tmp = new byte[2048];
            int l;
            while ((l = instream.read(tmp)) != -1) {
                out.write(tmp, 0, l);
            }
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
