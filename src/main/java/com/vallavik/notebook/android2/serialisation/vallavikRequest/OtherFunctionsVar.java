/*
 * Base type for requests that OtherFunctions nests inside its otherFunctions element. Each
 * subclass supplies its element name and writes itself through finalize.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class OtherFunctionsVar extends RequestMessageBase
{
    /**
     * Called by OtherFunctions after the session attribute has been written, so implementations
     * must open their own element.
     */
    public abstract void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException;
    public abstract String getTag();

}
