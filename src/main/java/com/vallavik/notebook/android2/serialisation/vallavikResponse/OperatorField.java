/*
 * Parses a field element describing one operator input: its id and size bounds from attributes,
 * then its name, comment, letter case, value type, required flag and dependency, plus an optional
 * Enumeration and OperatorFieldMask, from child elements. initialize runs the same event-driven
 * state machine as Operator. It passes enumeration and mask to their own initialize and stores
 * text according to the last recognized start tag. value, related and dependent can also be set
 * after parsing, and clone builds a separate copy that clones the nested objects. Equality and
 * hashing cover every field except the parse cursor.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class OperatorField extends ResponseMessageBase implements Serializable, Cloneable
{
    private static final long serialVersionUID = 2318218192942722791L;
    private MessageStates     mCurrentState    = MessageStates.START_MSG;
    private String            id               = null;
    /**
     * Size bounds from the min_size and max_size attributes; each stays 0 when its attribute is
     * absent.
     */
    private int               min              = 0;
    private int               max              = 0;
    /**
     * Defaults to true, so a field is required unless a required element says otherwise.
     */
    private boolean           required         = true;
    private String            name             = null;
    private String            comment          = null;
    /**
     * A value of 0 means no case element was seen; parsing only ever sets Case.LOWER (1) or
     * Case.UPPER (2).
     */
    private int               caseMode         = 0;
    /**
     * One of the Type constants; it stays TEXT until a type or enumeration element changes it.
     */
    private int               type             = Type.TEXT;
    private Enumeration       enumeration      = null;
    private OperatorFieldMask mask             = null;
    private String            dependency       = null;
    private boolean           related          = false;
    private boolean           dependent        = false;
    private String            value            = null;
    /**
     * Built from the dependency text at the moment dependency is set, so both stay null when there
     * is no dependency element.
     */
    private ParseDep          dep;

    public void setId(String id)
    {
        this.id = id;
    }


    public OperatorField clone()
    {
        // The copy is built field by field instead of through super.clone, so its mCurrentState
        // starts at START_MSG. Strings and primitives are assigned directly. dep, enumeration and
        // mask are cloned through their own clone methods rather than shared. The null checks
        // leave the copy's defaults, which for those fields are null.
        OperatorField opf = new OperatorField();
        if(dep != null)
            opf.dep = dep.clone();
        if(id != null)
            opf.id = this.id;
        opf.min = this.min;
        opf.max = this.max;
        opf.required = this.required;
        if(name != null)
            opf.name = this.name;
        if(comment != null)
            opf.comment = this.comment;
        opf.caseMode = this.caseMode;
        opf.type = this.type;
        if(enumeration != null)
            opf.enumeration = this.enumeration.clone();
        if(mask != null)
            opf.mask = this.mask.clone();
        if(dependency != null)
            opf.dependency = this.dependency;
        opf.related = this.related;
        opf.dependent = this.dependent;
        if(value != null)
            opf.value = this.value;
        return opf;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the same fifteen fields that equals compares, keeping the two consistent. Booleans
        // add 1231 or 1237 as Boolean.hashCode does, and null references add 0.
        result = prime * result + caseMode;
        result = prime * result + ( ( comment == null ) ? 0 : comment.hashCode() );
        result = prime * result + ( ( dep == null ) ? 0 : dep.hashCode() );
        result = prime * result + ( ( dependency == null ) ? 0 : dependency.hashCode() );
        result = prime * result + ( dependent ? 1231 : 1237 );
        result = prime * result + ( ( enumeration == null ) ? 0 : enumeration.hashCode() );
        result = prime * result + ( ( id == null ) ? 0 : id.hashCode() );
        result = prime * result + ( ( mask == null ) ? 0 : mask.hashCode() );
        result = prime * result + max;
        result = prime * result + min;
        result = prime * result + ( ( name == null ) ? 0 : name.hashCode() );
        result = prime * result + ( related ? 1231 : 1237 );
        result = prime * result + ( required ? 1231 : 1237 );
        result = prime * result + type;
        result = prime * result + ( ( value != null ) ? value.hashCode() : 0 );
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        // instanceof is used here, unlike the getClass check in Operator, so an instance of a
        // subclass passes this test.
        if ( !( obj instanceof OperatorField ) )
            return false;
        OperatorField other = (OperatorField) obj;
        if ( caseMode != other.caseMode )
            return false;
        if ( comment == null )
        {
            if ( other.comment != null )
                return false;
        } else if ( !comment.equals( other.comment ) )
            return false;
        if ( dep == null )
        {
            if ( other.dep != null )
                return false;
        } else if ( !dep.equals( other.dep ) )
            return false;
        if ( dependency == null )
        {
            if ( other.dependency != null )
                return false;
        } else if ( !dependency.equals( other.dependency ) )
            return false;
        if ( dependent != other.dependent )
            return false;
        if ( enumeration == null )
        {
            if ( other.enumeration != null )
                return false;
        } else if ( !enumeration.equals( other.enumeration ) )
            return false;
        if ( id == null )
        {
            if ( other.id != null )
                return false;
        } else if ( !id.equals( other.id ) )
            return false;
        if ( mask == null )
        {
            if ( other.mask != null )
                return false;
        } else if ( !mask.equals( other.mask ) )
            return false;
        if ( max != other.max )
            return false;
        if ( min != other.min )
            return false;
        if ( name == null )
        {
            if ( other.name != null )
                return false;
        } else if ( !name.equals( other.name ) )
            return false;
        if ( related != other.related )
            return false;
        if ( required != other.required )
            return false;
        if ( type != other.type )
            return false;
        if ( value == null )
        {
            if ( other.value != null )
                return false;
        } else if ( !value.equals( other.value ) )
            return false;
        return true;
    }

    public OperatorFieldMask getMask() {
        return mask;
    }

    public String getId() {
        return id;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public boolean getRequired() {
        return required;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public int getCase() {
        return caseMode;
    }

    public int getType() {
        return type;
    }

    public Enumeration getEnumeration() {
        return enumeration;
    }

    /**
     * Replacing the enumeration does not touch type; only parsing an enumeration element switches
     * type to LIST.
     */
    public void setEnumeration( Enumeration e ) {
        this.enumeration = e;
    }

    public String getDependency() {
        return dependency;
    }

    public ParseDep getDep() {
        return dep;
    }

    public boolean isRelated() {
        return related;
    }

    public void setRelated( boolean isRelated ) {
        this.related = isRelated;
    }

    public boolean isDependent() {
        return dependent;
    }

    public void setDependent( boolean dependent ) {
        this.dependent = dependent;
    }

    public String getValue() {
        return value;
    }

    public void setValue( String value ) {
        this.value = value;
    }

    @Override
    public ResponseMessageBase initialize( KXmlParser2 parser, boolean debug ) throws XmlPullParserException,
                                                                              IOException, ParseException
    {

        // id is read by name. min_size and max_size are optional, and a value in either that is
        // not an int makes parseInt throw NumberFormatException.
        this.id = parser.getAttributeValue( getAttNum( "id", parser ) );
        if ( containsAtt( "min_size", parser ) )
            this.min = Integer.parseInt( parser.getAttributeValue( getAttNum( "min_size", parser ) ) );
        if ( containsAtt( "max_size", parser ) )
            this.max = Integer.parseInt( parser.getAttributeValue( getAttNum( "max_size", parser ) ) );

        if ( debug )
            parser.print( getTag() + "|" + "name=" + name + " " + "id=" + id + " " + "min=" + min + " " + "max=" + max );

        while ( mCurrentState != MessageStates.END_MSG )
        {
            int type = parser.next();
            switch ( type )
            {
                case KXmlParser2.START_TAG:
                    String name = parser.getName();
                    // An enumeration child forces LIST at once, whatever a type element says
                    // before or after it.
                    if ( name.equals( "enumeration" ) )
                    {
                        enumeration = new Enumeration();
                        enumeration.initialize( parser, debug );
                        this.type = Type.LIST;
                    } else if ( name.equals( "comment" ) )
                        mCurrentState = MessageStates.COMMENT;
                    else if ( name.equals( "mask" ) )
                    {
                        mask = new OperatorFieldMask();
                        mask.initialize( parser, debug );
                    } else if ( name.equals( "case" ) )
                        mCurrentState = MessageStates.CASE;
                    else if ( name.equals( "type" ) )
                        mCurrentState = MessageStates.TYPE;
                    else if ( name.equals( "dependency" ) )
                        mCurrentState = MessageStates.DEPENDENCY;
                    else if ( name.equals( "required" ) )
                        mCurrentState = MessageStates.REQUIRED;
                    else if ( name.equals( "name" ) )
                        mCurrentState = MessageStates.NAME;
                    break;
                case KXmlParser2.TEXT:
                    if ( mCurrentState == MessageStates.COMMENT )
                    {
                        comment = parser.getText();
                        if ( debug )
                            parser.print( getTag() + "|" + "comment=" + comment );
                    } else if ( mCurrentState == MessageStates.CASE )
                    {
                        // Any text other than lower, including upper or a misspelling, gives
                        // UPPER.
                        String modeText = parser.getText();
                        if ( modeText.equals( "lower" ) )
                            caseMode = Case.LOWER;
                        else
                            caseMode = Case.UPPER;
                        if ( debug )
                            parser.print( getTag() + "|" + "case=" + caseMode );
                    } else if ( mCurrentState == MessageStates.TYPE )
                    {
                        String mtype = parser.getText();
                        // Once an enumeration has been parsed the type stays LIST. Otherwise list,
                        // text, int and float map to their constants, and any other text leaves
                        // the type as it was. Example: int on its own gives NUMBER (1), but after
                        // an enumeration it gives LIST (4).
                        if ( mtype.equals( "list" ) || enumeration != null )
                            this.type = Type.LIST;
                        else if ( mtype.equals( "text" ) )
                            this.type = Type.TEXT;
                        else if ( mtype.equals( "int" ) )
                            this.type = Type.NUMBER;
                        else if ( mtype.equals( "float" ) )
                            this.type = Type.FLOAT;

                        if ( debug )
                            parser.print( getTag() + "|" + "type=" + this.type );
                    } else if ( mCurrentState == MessageStates.DEPENDENCY )
                    {
                        // The raw text is kept in dependency, parsed into dep and the field is
                        // marked dependent, so the three always change together during parsing.
                        this.dependency = parser.getText();
                        this.dep = new ParseDep( this.dependency );
                        dependent = true;
                        if ( debug )
                            parser.print( getTag() + "|" + "dependency=" + dependency );
                    } else if ( mCurrentState == MessageStates.REQUIRED )
                    {
                        // Only the text true, in any letter case, yields true, so a required
                        // element holding yes makes the field optional.
                        this.required = Boolean.parseBoolean( parser.getText() );
                        if ( debug )
                            parser.print( getTag() + "|" + parser.getText() );
                    } else if ( mCurrentState == MessageStates.NAME )
                        this.name = parser.getText();
                    break;
                case KXmlParser2.END_TAG:
                    String tag = parser.getName();
                    // Any end tag other than field resets the state, so whitespace after a comment
                    // is not taken as comment text. The mask end tag, which
                    // OperatorFieldMask.initialize leaves unread, also arrives here.
                    if ( tag.equals( "field" ) )
                        mCurrentState = MessageStates.END_MSG;
                    else
                        mCurrentState = MessageStates.START_MSG;
                    break;
                case KXmlParser2.END_DOCUMENT:
                    // Running out of input before the field end tag is an error, not a partial
                    // result.
                    throw new XmlPullParserException( getTag() + " is not closed" );
            }
        }

        return this;
    }

    @Override
    public String getTag() {
        return "field";
    }

    /**
     * Reference-compared markers naming the element whose text the next TEXT event belongs to.
     */
    private static class MessageStates extends TypeSafeEnum
    {
        private static final long serialVersionUID = -8706623549925910225L;
        public static MessageStates START_MSG      = new MessageStates( "START_MSG" ),
                                    COMMENT        = new MessageStates( "COMMENT" ),
                                    CASE           = new MessageStates( "CASE" ),

                                    TYPE           = new MessageStates( "TYPE" ),
                                    NAME           = new MessageStates( "NAME" ),
                                    DEPENDENCY     = new MessageStates( "DEPENDENCY" ),

                                    REQUIRED       = new MessageStates( "REQUIRED" ),
                                    END_MSG        = new MessageStates( "END_MSG" );

        public MessageStates(String name) {
            super( name, MessageStates.class );
        }
    }

    /**
     * Integer codes stored in caseMode; the default 0 is not one of them.
     */
    public static class Case implements Serializable
    {
        private static final long serialVersionUID = 8846955530419593807L;
        public static final int   LOWER            = 1;
        public static final int   UPPER            = 2;

    }

    /**
     * Integer codes stored in type and returned by getType.
     */
    public static class Type implements Serializable
    {
        private static final long serialVersionUID = 4919404765758262910L;
        public static final int   NUMBER           = 1;
        public static final int   FLOAT            = 2;
        public static final int   TEXT             = 3;
        public static final int   LIST             = 4;
    }
}
