/*
 * Parses one field element of a record into an id attribute plus name, value and show-value texts.
 * initialize reads the id from the current start tag and then steps through events. A name, value
 * or showValue start tag selects which string the next text event fills, and any other closing tag
 * clears that choice. The closing field tag ends the loop.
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

public class RecordField extends ResponseMessageBase implements Serializable {
	private static final long serialVersionUID = -3606503544983298007L;

	public String getShowValue() {
		return showValue;
	}

	public void setShowValue(String showValue) {
		this.showValue = showValue;
	}

	/**
	 * Shared state constants compared by reference; END_MSG is the loop's exit condition.
	 */
	private static class MessageStates extends TypeSafeEnum {
		private static final long serialVersionUID = -6543102492223296463L;
        public MessageStates(String name) {
            super(name, MessageStates.class);
        }
        
        public static MessageStates START_MSG	= new MessageStates("START_MSG");
        public static MessageStates NAME	= new MessageStates("NAME");
        public static MessageStates VALUE	= new MessageStates("VALUE");
        public static MessageStates SHOWVALUE	= new MessageStates("SHOWVALUE");
        public static MessageStates END_MSG = new MessageStates("END_MSG");
    }
	private String value;
	private String name;
	private String showValue;
	/**
	 * The id starts empty while the three texts start null, so a field lacking one of those
	 * children reports null for it.
	 */
	public RecordField() {
		id=new String();name=null;value=null;showValue=null;
	}
	/**
	 * Hashes id, name, showValue and value with the 31-multiplier scheme, nulls counting as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((showValue == null) ? 0 : showValue.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof rather than an exact class check, so a subclass instance with equal
		// values compares equal.
		if (!(obj instanceof RecordField))
			return false;
		RecordField other = (RecordField) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (showValue == null) {
			if (other.showValue != null)
				return false;
		} else if (!showValue.equals(other.showValue))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}
	private String id = new String();
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}
	

	/**
	 * Not reset when a parse finishes, so initialize runs once per instance; a repeat call only
	 * re-reads the id.
	 */
	private MessageStates mCurrentState = MessageStates.START_MSG;
	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException,
			NumberFormatException {
		int eventType;
		if (debug)
			parser.print(getTag() + "|" + "start");
		// The parser must sit on the field start tag, because the id is read from its attributes.
		id=parser.getAttributeValue(getAttNum("id",parser));
		while (mCurrentState !=MessageStates.END_MSG) {
			eventType=parser.next();
			String localName;
			if (eventType==XmlPullParser.START_TAG){
				localName=parser.getName();
				// Other start tags leave the state as it was, so text in an unknown tag nested
				// inside value would still be stored as the value.
				if (localName.equals("name"))
					mCurrentState = MessageStates.NAME;
				else if (localName.equals("value"))
					mCurrentState = MessageStates.VALUE;
				else if (localName.equals("showValue"))
					mCurrentState = MessageStates.SHOWVALUE;
			}
			else if (eventType==XmlPullParser.TEXT)
			{
				// With several text events inside one child, each overwrites the previous one,
				// leaving the last.
				if (mCurrentState == MessageStates.NAME) {
					name=parser.getText();
				}
				else if (mCurrentState == MessageStates.VALUE) {
					value=parser.getText();
				}
				else if (mCurrentState == MessageStates.SHOWVALUE) {
					showValue=parser.getText();
				}
			}
			if (eventType==XmlPullParser.END_TAG)
			{
				// Only the closing field tag ends the parse; closing a child tag resets to
				// START_MSG, so whitespace between children is ignored.
				if (parser.getName().equals("field"))
				{
					mCurrentState = MessageStates.END_MSG;
				}
				else
					mCurrentState = MessageStates.START_MSG;
			}
			else if (eventType==XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
		}
		return this;

	}
	@Override
	public String getTag() {
		return "field";
	}

}
