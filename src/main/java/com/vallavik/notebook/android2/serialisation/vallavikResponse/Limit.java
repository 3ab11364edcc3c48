/*
 * Parses a limit element's min and max attributes into two ints and compares limits by value.
 * initialize reads only the attributes of the start tag the parser is on and does not advance it,
 * so the caller's loop sees the matching end tag next.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class Limit extends ResponseMessageBase implements Serializable
{
    private static final long serialVersionUID = 7546049698926230658L;
    /**
     * Both bounds stay 0 until initialize runs, so two unparsed limits compare equal.
     */
    private int               min              = 0;

    private int               max              = 0;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds max and then min with the multiplier 31; for min=1 and max=5 this gives
        // 31*(31*1+5)+1 = 1117.
        result = prime * result + max;
        result = prime * result + min;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Limit))
            return false;
        Limit other = (Limit) obj;
        if (max != other.max)
            return false;
        if (min != other.min)
            return false;
        return true;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public ResponseMessageBase initialize( KXmlParser2 parser, boolean debug ) throws XmlPullParserException,
                                                                              IOException, java.lang.NumberFormatException,
                                                                              ParseException
    {

        if ( debug )
            parser.print( getTag() + "|" );

        // Text that is not a decimal int makes parseInt throw NumberFormatException, which the
        // signature declares; if only max fails, min has already been assigned.
        min = Integer.parseInt( parser.getAttributeValue( getAttNum( "min", parser ) ) );
        max = Integer.parseInt( parser.getAttributeValue( getAttNum( "max", parser ) ) );

        if ( debug )
            parser.print( getTag() + "|" + "min=" + min + " " + "max=" + max );

        return this;
    }

    @Override
    public String getTag() {
        return "limit";
    }
}
