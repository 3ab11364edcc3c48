/*
 * Request part with no data: finalize emits a start tag and an end tag for a single element, with
 * nothing between them.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetColours extends RequestMessageBase {

    @Override
    public void finalize(XmlSerializer ser, String localNS) throws IllegalArgumentException,
            IllegalStateException, IOException {
        ser.startTag(localNS, getTag()).endTag(localNS, getTag());
    }

    @Override
    protected String getTag() {
        return "getColours";
    }

}
