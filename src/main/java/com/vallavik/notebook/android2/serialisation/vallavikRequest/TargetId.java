/*
 * Names the target of a request: either a group or an operator. finalize writes a target element
 * containing exactly one child, groupId or operatorId depending on type, with the id as that
 * child's text.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class TargetId extends RequestMessageBase
{

    /**
     * Type codes accepted by setType; only GROUP is tested in finalize.
     */
    static public final int GROUP = 1;
    static public final int OPERATOR = 2;

    private String id = "";
    /**
     * A new TargetId is a group with an empty id until the setters change it.
     */
    private int type = GROUP;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public void finalize(XmlSerializer ser, String localNS)
            throws IllegalArgumentException, IllegalStateException, IOException
    {
        ser.startTag(localNS, getTag());
        // Any type other than GROUP, including values other than OPERATOR, takes the operatorId
        // branch. For example, type 2 with id 7 writes a target element containing an operatorId
        // of 7. A null id is written as empty text.
        if (type == GROUP)
            ser.startTag(localNS, "groupId").text(id == null ? "" : id).endTag(localNS, "groupId");
        else
            ser.startTag(localNS, "operatorId").text(id == null ? "" : id).endTag(localNS, "operatorId");
        ser.endTag(localNS, getTag());
    }

    @Override
    public String getTag()
    {
        return "target";
    }

}
