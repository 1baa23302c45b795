// Stand-in of the platform: an output of a document (PDF, spreadsheet, zipped CSV, text), with its length and MIME type.
package com.torvevia.rebean.wi.model.viewing;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class IDocumentOutput {
    private final byte[] content;
    private final String mimeType;

    public IDocumentOutput(byte[] content, String mimeType) {
        this.content = content;
        this.mimeType = mimeType;
    }

    public InputStream getInputStream() { return new ByteArrayInputStream(content); }

    public long getLength() { return content.length; }

    public String getMimeType() { return mimeType; }
}
