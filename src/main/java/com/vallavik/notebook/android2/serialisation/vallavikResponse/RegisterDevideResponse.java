/*
 * Reads a registerDevice response: the version attribute from the current start tag, then
 * operators, groups and countries children, each parsed by its own class's initialize. The loop
 * stops at the closing registerDevice tag and throws if the document ends first.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RegisterDevideResponse extends ResponseMessageBase implements Serializable {
	private static final long serialVersionUID = 7722497788612515280L;

	private static class MessageStates extends TypeSafeEnum {
		private static final long serialVersionUID = 5843416260458232295L;
        public MessageStates(String name) {
            super(name, MessageStates.class);
        }
        
        public static MessageStates START_MSG	= new MessageStates("START_MSG");
        public static MessageStates END_MSG = new MessageStates("END_MSG");
    }
	
	/**
	 * Each part stays null unless its child element appears, so callers must check the getters for
	 * null.
	 */
	public RegisterDevideResponse() {
		version=null;
		operators=null;
		groups=null;
		countries=null;
	}
	
	/**
	 * Only two states are used: the closing registerDevice tag sets END_MSG, and since nothing
	 * resets it, a second initialize call returns right after reading the version.
	 */
	private MessageStates mCurrentState = MessageStates.START_MSG;
	private String version;
	public String getVersion() {
		return version;
	}
	public Operators getOperators() {
		return operators;
	}
	public Groups getGroups() {
		return groups;
	}
	public Countries getCountries() {
		return countries;
	}

	private Operators operators;
	private Groups groups;
	private Countries countries;
	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		int eventType;
		version=parser.getAttributeValue(getAttNum("version",parser));
		while (mCurrentState!=MessageStates.END_MSG)
		{
			
			eventType=parser.next();
			String localName;
			if (eventType==XmlPullParser.START_TAG){
				localName=parser.getName();
				if (localName.equals("operators"))
				{
					operators=new Operators();
					operators.initialize(parser, debug);
				}else
				if (localName.equals("groups"))
				{
					groups=new Groups();
					groups.initialize(parser, debug);					
				}else
				if (localName.equals("countries"))
				{
					countries=new Countries();
					countries.initialize(parser, debug);					
				}
			}
			else if (eventType==XmlPullParser.END_TAG)
			{
				if (parser.getName().equals("registerDevice"))
				{
					mCurrentState = MessageStates.END_MSG;
				}
			}
			else if (eventType==XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("registerDevice is not closed");
		}
		// Returns null rather than this, so callers read the parsed values from the instance they
		// called initialize on.
		return null;
	}

}
