/*
 * Holds a field's input mask and an optional format string, parsed from the attributes of a mask
 * element, and compares masks by both values. initialize reads only attributes and leaves the
 * parser on the start tag, so the loop in OperatorField sees the mask end tag next. clone returns
 * a shallow copy that shares the two immutable strings.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class OperatorFieldMask extends ResponseMessageBase implements Serializable, Cloneable
{
    private static final long serialVersionUID = 7783267490161908258L;
    private String            mask             = null;
    private String            format           = null;

    public OperatorFieldMask clone()
    {
        OperatorFieldMask mask;
        try
        {
            // super.clone copies both references, and since they are Strings no deeper copy is
            // needed. If cloning is refused, the stack trace is printed and this same instance is
            // returned.
            mask = (OperatorFieldMask) super.clone();
        } catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
            mask = this;
        }

        return mask;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same multiplier-31 scheme as the other response classes, with a null string
        // counting as 0.
        result = prime * result + ( ( format == null ) ? 0 : format.hashCode() );
        result = prime * result + ( ( mask != null ) ? mask.hashCode() : 0 );
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( !( obj instanceof OperatorFieldMask ) )
            return false;
        OperatorFieldMask other = (OperatorFieldMask) obj;
        if ( format == null )
        {
            if ( other.format != null )
                return false;
        } else if ( !format.equals( other.format ) )
            return false;
        if ( mask == null )
        {
            if ( other.mask != null )
                return false;
        } else if ( !mask.equals( other.mask ) )
            return false;
        return true;
    }

    public String getMask() {
        return mask;
    }

    public String getFormat() {
        return format;
    }

    @Override
    public ResponseMessageBase initialize( KXmlParser2 parser, boolean debug ) throws XmlPullParserException,
                                                                              IOException, ParseException
    {

        if ( debug )
            parser.print( getTag() + "|" );

        // format is read only when the element has exactly two attributes. With the mask attribute
        // alone it stays null, and with three or more attributes it is not read either.
        if ( parser.getAttributeCount() == 2 )
            this.format = parser.getAttributeValue( getAttNum( "format", parser ) );

        // mask is looked up by name whatever the attribute count, so its position among the
        // attributes does not matter.
        this.mask = parser.getAttributeValue( getAttNum( "mask", parser ) );

        if ( debug )
            parser.print( getTag() + "|" + "mask=" + mask + " " + "format=" +
                ( ( format == null ) ? "null" : format ) );

        return this;
    }

    @Override
    public String getTag() {
        return "mask";
    }
}
