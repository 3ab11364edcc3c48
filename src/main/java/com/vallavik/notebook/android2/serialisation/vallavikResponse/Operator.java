/*
 * Parses an operator element into its id, name, comment, noNew flag, script, a nested
 * OperatorFields and a Limit, and compares operators by those values. initialize walks pull-parser
 * events with a small state machine. A start tag either hands the parser to a child's own
 * initialize or records which element's text comes next. Text events are stored according to that
 * state, and any end tag other than operator resets it. The id is also passed to the parser's
 * frame before children are read.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class Operator extends ResponseMessageBase implements Serializable
{
    private static final long serialVersionUID = -3692366050575281682L;
    /**
     * Parse cursor only; it is left out of hashCode and equals.
     */
    private MessageStates     mCurrentState    = MessageStates.START_MSG;
    private String            id               = null;

    private String            name             = null;
    /**
     * fields and limit start as empty objects rather than null, so their getters return an object
     * even when the element lacks those children; initialize replaces them with fresh instances
     * when the children appear.
     */
    private OperatorFields    fields           = new OperatorFields();
    private Limit             limit            = new Limit();
    private String            comment          = null;
    private boolean           noNew            = false;
    private String            script           = null;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( comment == null ) ? 0 : comment.hashCode() );
        result = prime * result + ( ( fields == null ) ? 0 : fields.hashCode() );
        result = prime * result + ( ( id == null ) ? 0 : id.hashCode() );
        result = prime * result + ( ( limit == null ) ? 0 : limit.hashCode() );
        result = prime * result + ( ( name == null ) ? 0 : name.hashCode() );
        // noNew adds 1231 for true and 1237 for false, the same values Boolean.hashCode uses; the
        // seven fields folded here are the seven compared in equals.
        result = prime * result + ( noNew ? 1231 : 1237 );
        result = prime * result + ( ( script != null ) ? script.hashCode() : 0 );
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        // getClass is used rather than instanceof, so an instance of a subclass never equals a
        // plain Operator.
        if ( getClass() != obj.getClass() )
            return false;
        Operator other = (Operator) obj;
        if ( comment == null )
        {
            if ( other.comment != null )
                return false;
        } else if ( !comment.equals( other.comment ) )
            return false;
        if ( fields == null )
        {
            if ( other.fields != null )
                return false;
        } else if ( !fields.equals( other.fields ) )
            return false;
        if ( id == null )
        {
            if ( other.id != null )
                return false;
        } else if ( !id.equals( other.id ) )
            return false;
        if ( limit == null )
        {
            if ( other.limit != null )
                return false;
        } else if ( !limit.equals( other.limit ) )
            return false;
        if ( name == null )
        {
            if ( other.name != null )
                return false;
        } else if ( !name.equals( other.name ) )
            return false;
        if ( noNew != other.noNew )
            return false;
        if ( script == null )
        {
            if ( other.script != null )
                return false;
        } else if ( !script.equals( other.script ) )
            return false;
        return true;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public OperatorFields getFields() {
        return fields;
    }

    public Limit getLimit() {
        return limit;
    }

    public String getComment() {
        return comment;
    }

    public String getScript() {
        return script;
    }

    public void setScript( String script ) {
        this.script = script;
    }

    @Override
    public ResponseMessageBase initialize( KXmlParser2 parser, boolean debug ) throws XmlPullParserException,
                                                                              IOException, ParseException
    {

        // The id is taken from the first attribute by position, not by name, so it depends on the
        // order of attributes in the element.
        this.id = parser.getAttributeValue( 0 );
        // Hands the id to the parser's frame before any child element is parsed.
        parser.getFrame().setCopyingOperatorFromServerId( this.id );
        if ( debug )
            parser.print( getTag() + "|" + " id=" + id );
        while ( mCurrentState != MessageStates.END_MSG )
        {
            int type = parser.next();
            switch ( type )
            {
                case KXmlParser2.START_TAG:
                    // This local shadows the name field, which is why the text branch has to
                    // assign this.name.
                    String name = parser.getName();
                    if ( name.equals( "fields" ) )
                    {
                        // A repeated fields or limit element replaces the earlier object rather
                        // than merging into it.
                        this.fields = new OperatorFields();
                        fields.initialize( parser, debug );
                    }
                    else if ( name.equals( "limit" ) )
                    {
                        this.limit = new Limit();
                        limit.initialize( parser, debug );
                    } else if ( name.equals( "comment" ) )
                        mCurrentState = MessageStates.COMMENT;
                    else if ( name.equals( "noNew" ) )
                        mCurrentState = MessageStates.NONEW;
                    else if ( name.equals( "name" ) )
                        mCurrentState = MessageStates.NAME;
                    else if ( name.equals("script") )
                        mCurrentState = MessageStates.SCRIPT;
                    break;
                // Text is kept only while one of the four text states is set; whitespace between
                // elements arrives in START_MSG and is dropped. An empty element produces no text
                // event, so its field keeps its default. noNew becomes true only for the text true
                // in any letter case; any other text gives false.
                case KXmlParser2.TEXT:
                    if ( mCurrentState == MessageStates.COMMENT )
                        comment = parser.getText();
                    else if ( mCurrentState == MessageStates.NONEW )
                        this.noNew = Boolean.parseBoolean( parser.getText() );
                    else if ( mCurrentState == MessageStates.NAME )
                        this.name = parser.getText();
                    else if ( mCurrentState == MessageStates.SCRIPT )
                        this.script = parser.getText();
                    break;
                // Any other end tag, such as the limit end tag left by Limit.initialize, puts the
                // state back to START_MSG so that later text is not stored in the wrong field.
                case KXmlParser2.END_TAG:
                    String tag = parser.getName();
                    if ( tag.equals( "operator" ) )
                        mCurrentState = MessageStates.END_MSG;
                    else
                        mCurrentState = MessageStates.START_MSG;
                    break;
                // Running out of input before the operator end tag is an error, not a partial
                // result.
                case KXmlParser2.END_DOCUMENT:
                    throw new XmlPullParserException( getTag() + " is not closed" );
            }
        }

        return this;
    }

    @Override
    public String getTag() {
        return "operator";
    }

    /**
     * Reference-compared markers naming the element whose text the next TEXT event belongs to.
     */
    private static class MessageStates extends TypeSafeEnum
    {
        private static final long serialVersionUID = -8893497969171915165L;
        public static MessageStates START_MSG      = new MessageStates( "START_MSG" ),
                                    COMMENT        = new MessageStates( "COMMENT" ),
                                    NONEW          = new MessageStates( "NONEW" ),
                                    NAME           = new MessageStates( "NAME" ),
                                    END_MSG        = new MessageStates( "END_MSG" ),
                                    SCRIPT         = new MessageStates( "SCRIPT" );

        public MessageStates(String name) {
            super( name, MessageStates.class );
        }
    }
}
