/*
 * Wraps one OtherFunctionsVar request together with a session string and writes both as a single
 * otherFunctions XML element. The session becomes an attribute of that element, and the wrapped
 * request writes its own element nested inside it.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class OtherFunctions extends RequestMessageBase
{
    private OtherFunctionsVar req;
    private String session;

    public void setRequest(OtherFunctionsVar req)
    {
        this.req = req;
    }

    public OtherFunctionsVar getRequest()
    {
        return req;
    }

    public String getSession()
    {
        return session;
    }

    public void setSession(String session)
    {
        this.session = session;
    }

    public void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        ser.startTag(localNS, "otherFunctions");
        // A null session is written as an empty string, so the session attribute is always
        // emitted. XmlPull allows attributes only directly after startTag, so this line must come
        // before any child is written.
        ser.attribute(localNS, "session", session == null ? "" : session);
        // setRequest must be called before finalize; if req is null this line throws
        // NullPointerException.
        req.finalize(ser, localNS);
        ser.endTag(localNS, "otherFunctions");
    }
    public String getTag()
    {
        return "otherFunctions";
    }
}
