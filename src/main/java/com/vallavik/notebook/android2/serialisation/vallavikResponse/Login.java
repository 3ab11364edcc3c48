/*
 * Reads a login response: the optional session and balance attributes of the start tag, then every
 * event up to the matching login end tag. Nested elements and text are consumed but not stored.
 * Reaching the end of the document first raises XmlPullParserException. The parse state lives in
 * an instance field, so an instance is parsed once.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class Login extends ResponseMessageBase implements Serializable
{
    private static final long    serialVersionUID     = 368946999936884484L;
    private MessageStates        mCurrentState        = MessageStates.START_MSG;
    /**
     * Both start empty and keep that value when the matching attribute is absent.
     */
    private String               session              = new String();
    private String               balance              = new String();

    public String getSession() {
        return session;
    }

    public String getBalance() {
        return balance;
    }

    public ResponseMessageBase initialize( KXmlParser2 parser, boolean debug ) throws XmlPullParserException,
                                                                               IOException, ParseException
    {

        // Each attribute is looked up only after containsAtt confirms it is there, so either one
        // may be missing.
        if ( containsAtt( "session", parser ) )
            this.session = parser.getAttributeValue( getAttNum( "session", parser ) );
        if ( containsAtt( "balance", parser ) )
            this.balance = parser.getAttributeValue( getAttNum( "balance", parser ) );
        if ( debug )
            parser.print( getTag() + "|" + "session=\"" + session + "\" " + "balance=\"" + balance + "\"" );

        // The loop stops only on an end tag named login. mCurrentState is never reset, so a second
        // call on the same instance skips the loop entirely.
        while ( mCurrentState != MessageStates.END_MSG )
        {
            int type = parser.next();
            switch ( type )
            {
                case KXmlParser2.START_TAG:
                    break;
                case KXmlParser2.TEXT:
                    break;
                case KXmlParser2.END_TAG:
                    String name = parser.getName();
                    if ( name.equals( "login" ) )
                        mCurrentState = MessageStates.END_MSG;
                    break;
                case KXmlParser2.END_DOCUMENT:
                    throw new XmlPullParserException( "login is not closed" );
            }
        }
        // The result is null rather than this object, so the parsed values are read through
        // getSession and getBalance on the instance that was initialized.
        return null;

    }

    @Override
    public String getTag() {
        return null;
    }

    /**
     * Two state markers built on TypeSafeEnum and compared by reference; only END_MSG is tested,
     * to end the loop.
     */
    private static class MessageStates extends TypeSafeEnum
    {
        private static final long serialVersionUID = 5843416260458232295L;
        public static MessageStates START_MSG      = new MessageStates( "START_MSG" ),
                                    END_MSG        = new MessageStates( "END_MSG" );

        public MessageStates(String name) {
            super( name, MessageStates.class );
        }
    }
}
