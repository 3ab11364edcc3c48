/*
 * Builds one record from a record XML element: recordId, operatorId and position come from the
 * start tag's attributes, and name, operator name, color code and nested fields come from child
 * elements. initialize walks parser events with a small state machine. A name, operatorName or
 * colorCode start tag selects where the next text event is stored, any other closing tag returns
 * to the neutral state, and the closing record tag ends the walk. A fields child is handed to
 * RecordFields, which reads its own entries.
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

public class Record extends ResponseMessageBase implements Serializable {
	private static final long serialVersionUID = 722078463902532872L;
	/**
	 * Stays -1 until initialize reads the position attribute; it takes part in equals and
	 * hashCode.
	 */
	private int position=-1;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * States are shared constants compared by reference; START_MSG means no text-bearing child is
	 * open, and END_MSG stops the parse loop.
	 */
	private static class MessageStates extends TypeSafeEnum {
		private static final long serialVersionUID = -3155849669984898351L;
        public MessageStates(String name) {
            super(name, MessageStates.class);
        }
        
        public static MessageStates START_MSG	= new MessageStates("START_MSG");
        public static MessageStates COLOR	= new MessageStates("COLOR");
        public static MessageStates NAME	= new MessageStates("NAME");
        public static MessageStates OPERATORNAME	= new MessageStates("OPERATORNAME");
        public static MessageStates END_MSG = new MessageStates("END_MSG");
    }
	/**
	 * Starts as an empty string while name and colorCode start as null, so a record without those
	 * children keeps these differing defaults.
	 */
	private String operatorName = new String();
	private RecordFields fields;
	private String operatorId;
	private String name;
	private String recordId;

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	/**
	 * Mixes colorCode, fields, name, operatorId, operatorName, position and recordId with the
	 * 31-multiplier scheme; position is added as its raw int.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((colorCode == null) ? 0 : colorCode.hashCode());
		result = prime * result + ((fields == null) ? 0 : fields.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((operatorId == null) ? 0 : operatorId.hashCode());
		result = prime * result
				+ ((operatorName == null) ? 0 : operatorName.hashCode());
		result = prime * result + position;
		result = prime * result
				+ ((recordId == null) ? 0 : recordId.hashCode());
		return result;
	}

	/**
	 * Requires the exact same class and equal values for every field hashed above; fields is
	 * compared through RecordFields.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Record other = (Record) obj;
		if (colorCode == null) {
			if (other.colorCode != null)
				return false;
		} else if (!colorCode.equals(other.colorCode))
			return false;
		if (fields == null) {
			if (other.fields != null)
				return false;
		} else if (!fields.equals(other.fields))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (operatorId == null) {
			if (other.operatorId != null)
				return false;
		} else if (!operatorId.equals(other.operatorId))
			return false;
		if (operatorName == null) {
			if (other.operatorName != null)
				return false;
		} else if (!operatorName.equals(other.operatorName))
			return false;
		if (position != other.position)
			return false;
		if (recordId == null) {
			if (other.recordId != null)
				return false;
		} else if (!recordId.equals(other.recordId))
			return false;
		return true;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public void setFields(RecordFields fields) {
		this.fields = fields;
	}
	
	public void setColorCode(String color) {
		this.colorCode = color;
	}
	
	public String getName() {
		return name;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public RecordFields getFields() {
		return fields;
	}

	public String getColorCode() {
		return colorCode;
	}

	private String colorCode=null;
	

	@Override
	public String getTag() {
		return "record";
	}
	/**
	 * Not reset once a parse ends in END_MSG, so each instance is initialized once; a second call
	 * reads the attributes and returns without consuming any events.
	 */
	private MessageStates mCurrentState = MessageStates.START_MSG;
	/**
	 * Gives a fresh record non-null ids and a non-null, empty RecordFields before any parse.
	 */
	public Record() {
		recordId=new String();
		operatorId=new String();
		name=null;fields=new RecordFields();
		colorCode=null;
	}
	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		int eventType;
		recordId=parser.getAttributeValue(getAttNum("recordId",parser));
		operatorId=parser.getAttributeValue(getAttNum("operatorId",parser));	
		// A position attribute that is not a decimal integer makes Integer.parseInt throw
		// NumberFormatException out of initialize.
		position=Integer.parseInt(getAttValue("position",parser));
		if (debug)
			parser.print(getTag() + "|" + "recordId="+recordId+" name="+name+
					" operatorId="+operatorId+
					" position="+position
					);
		while (mCurrentState !=MessageStates.END_MSG) {
			eventType=parser.next();
			String localName;
			if (eventType==XmlPullParser.START_TAG){
				localName=parser.getName();
				// The nested fields element is read into a new RecordFields, replacing the one
				// made by the constructor.
				if (localName.equals("fields"))
				{
					fields=new RecordFields();
					fields.initialize(parser, debug);
				}
				else if (localName.equals("colorCode"))
					mCurrentState = MessageStates.COLOR;
				else if (localName.equals("operatorName"))
					mCurrentState = MessageStates.OPERATORNAME;
				else if (localName.equals("name"))
					mCurrentState = MessageStates.NAME;
			}
			else if (eventType==XmlPullParser.TEXT)
			{
				// Text is kept only while a name, operatorName or colorCode tag is open, so
				// whitespace between siblings is dropped; if one element yields several text
				// events, the last one wins.
				if (mCurrentState == MessageStates.COLOR) {
					colorCode=parser.getText();
				}
				else if (mCurrentState == MessageStates.OPERATORNAME) {
					operatorName=parser.getText();
				}
				else if (mCurrentState == MessageStates.NAME) {
					name=parser.getText();

				}
			}
			else if (eventType==XmlPullParser.END_TAG)
			{
				// Closing any other tag returns to START_MSG, so text after, say, </name> is not
				// stored as the name.
				if (parser.getName().equals("record"))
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
}
