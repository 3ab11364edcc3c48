/*
 * Request nested under otherFunctions that carries a phone number and a PIN. finalize writes them
 * as the two attributes of an updateSession element. Both values are set through the constructor
 * and can be replaced later with the setters.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class UpdateSession extends OtherFunctionsVar
{
    private String phoneNumber;
    private String PIN;

    public UpdateSession(String phoneNumber, String PIN)
    {
        super();
        this.phoneNumber = phoneNumber;
        this.PIN = PIN;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getPIN()
    {
        return PIN;
    }

    public void setPIN(String pIN)
    {
        PIN = pIN;
    }

    public void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        ser.startTag(localNS, getTag());
        // phoneNumber and PIN are written as stored, with no empty-string substitution for null.
        // The attribute names are phoneNumber and PIN, in that order.
        ser.attribute(localNS, "phoneNumber", phoneNumber);
        ser.attribute(localNS, "PIN", PIN);
        ser.endTag(localNS, getTag());
    }
    public String getTag()
    {
        return "updateSession";
    }
}
