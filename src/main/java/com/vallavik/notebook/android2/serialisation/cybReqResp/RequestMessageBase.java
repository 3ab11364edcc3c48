/*
 * Base for request parts that write themselves as XML: each subclass names its element through
 * getTag and emits that element, with its content, in finalize.
 */
package com.vallavik.notebook.android2.serialisation.cybReqResp;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class RequestMessageBase {
    public abstract void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException;

    public void finalize(XmlSerializer ser, String localNS, String tag)
            throws IllegalArgumentException, IllegalStateException, IOException {
    }

    protected abstract String getTag();
}
