/*
 * Writes an empty systemCheck element with no attributes and no content; the class holds no state,
 * so every call produces the same output.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SystemCheck extends RequestMessageBase
{
    
    public void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        ser.startTag(localNS, getTag());
        ser.endTag(localNS, getTag());
    }
    public String getTag()
    {
        return "systemCheck";
    }
}
