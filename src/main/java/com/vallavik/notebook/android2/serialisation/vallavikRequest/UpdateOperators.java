/*
 * Request nested under otherFunctions that writes an updateOperators element with a single version
 * attribute.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class UpdateOperators extends OtherFunctionsVar
{
    private String version;

    public UpdateOperators(String version)
    {
        this.version = version;
    }

    /**
     * Leaves version null; call setVersion before finalize.
     */
    public UpdateOperators()
    {
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        ser.startTag(localNS, getTag());
        // version is written exactly as stored; unlike SendNewPin, no null is replaced with an
        // empty string here.
        ser.attribute(localNS, "version", version);
        ser.endTag(localNS, getTag());
    }
    public String getTag()
    {
        return "updateOperators";
    }
}
