/*
 * Builds a request that asks for a new PIN for one phone number. finalize writes it as a
 * sendNewPIN element whose only content is a phoneNumber attribute.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SendNewPin extends RequestMessageBase
{
    private String phoneNumber;

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public SendNewPin(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Starts with an empty string rather than null, so finalize on a default-built object writes
     * phoneNumber as an empty attribute.
     */
    public SendNewPin()
    {
        phoneNumber = new String();
    }

    public void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        ser.startTag(localNS, "sendNewPIN");
        // A null phone number is also turned into an empty attribute, so the attribute is always
        // present.
        ser.attribute(localNS, "phoneNumber", phoneNumber == null ? "" : phoneNumber);
        ser.endTag(localNS, "sendNewPIN");
    }
    public String getTag()
    {
        return "sendNewPIN";
    }
}
