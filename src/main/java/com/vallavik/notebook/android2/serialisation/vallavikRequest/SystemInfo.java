/*
 * Carries the app's program version name and code, the Android version and the device model, and
 * writes all four as attributes of one element. The element name is not fixed: it comes from
 * setTag. The constructors never set the tag, so callers typically chain it, as in new
 * SystemInfo(name, code, os, model).setTag("systemInfo").
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SystemInfo extends RequestMessageBase
{

    /**
     * Element name used by finalize; it stays null until setTag is called.
     */
    private String tag;
    private String programVersionName;
    private String progremVersionCode;
    private String androidVersion;
    private String model;

    public String getProgramVersionName()
    {
        return programVersionName;
    }

    public void setProgramVersionName(String programVersionName)
    {
        this.programVersionName = programVersionName;
    }

    public String getProgremVersionCode()
    {
        return progremVersionCode;
    }

    public void setProgremVersionCode(String progremVersionCode)
    {
        this.progremVersionCode = progremVersionCode;
    }

    public String getAndroidVersion()
    {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion)
    {
        this.androidVersion = androidVersion;
    }

    public String getModel()
    {
        return model;
    }

    public void setModel(String model)
    {
        this.model = model;
    }

    /**
     * Returns this so the call can be chained directly after a constructor.
     */
    public SystemInfo setTag(String tag)
    {
        this.tag = tag;
        return this;
    }

    public SystemInfo() {}

    /**
     * Calls the empty constructor first, then stores the four values as given, without replacing
     * nulls.
     */
    public SystemInfo(String programVersionName, String progremVersionCode, String androidVersion, String model)
    {
        this();
        this.programVersionName = programVersionName;
        this.progremVersionCode = progremVersionCode;
        this.androidVersion = androidVersion;
        this.model = model;
    }

    public void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        // The start and end tags both use getTag, so setTag must be called before finalize.
        ser.startTag(localNS, getTag());
        ser.attribute(localNS, "programVersionName", programVersionName);
        // Attribute names do not always match field names: progremVersionCode is written as
        // programVersionCode, and androidVersion is written as anroidVersion on the next line.
        // Editing these strings changes the XML output.
        ser.attribute(localNS, "programVersionCode", progremVersionCode);
        ser.attribute(localNS, "anroidVersion", androidVersion);
        ser.attribute(localNS, "model", model);
        ser.endTag(localNS, getTag());
    }
    protected String getTag()
    {
        return tag;
    }
}
