/*
 * Parses one operator element. Its id comes from the first attribute of the opening tag, and its
 * name and sort come from the text of child name and sort elements. A small state machine ties
 * each text event to the child element that opened it: a start tag sets NAME or SORT, the next
 * text is stored, and any other end tag resets the state so stray text is ignored. Parsing ends at
 * the operator closing tag.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class GroupOp extends GroupOrOp implements Serializable {

	private static final long serialVersionUID = 6577687695850724973L;
	private MessageStates mCurrentState = MessageStates.START_MSG;
	/**
	 * Starts as an empty string rather than null, so getId returns "" until initialize or
	 * setOperatorId sets it.
	 */
	private String operatorId = new String();
	private String name = null;
	/**
	 * Kept as raw text here, while Group parses its sort into an Integer.
	 */
	private String sort;
	@Override
	public String getId() {
		return operatorId;
	}
	public String getSort() {
		return sort;
	}
	/**
	 * hashCode and equals use the same three fields, name, operatorId and sort, so equal operators
	 * always hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((operatorId == null) ? 0 : operatorId.hashCode());
		result = prime * result + ((sort == null) ? 0 : sort.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GroupOp other = (GroupOp) obj;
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
		if (sort == null) {
			if (other.sort != null)
				return false;
		} else if (!sort.equals(other.sort))
			return false;
		return true;
	}

	public String getName() {
		return name;
	}

	public GroupOp() {
	}

	/**
	 * @return the operatorId
	 */
	public String getOperatorId() {
		return operatorId;
	}

	/**
	 * @param operatorId
	 *            the operatorId to set
	 */
	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param sort
	 *            the sort to set
	 */
	public void setSort(String sort) {
		this.sort = sort;
	}

	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		// Reads attribute index 0 by position, so the id must be the first attribute of the
		// operator tag, whatever that attribute is called.
		operatorId = parser.getAttributeValue(0);

		while (mCurrentState != MessageStates.END_MSG) {
			int eventType = parser.next();
			String localName;
			if (eventType == KXmlParser2.START_TAG) {
				localName = parser.getName();
				if (localName.equals("name")) {
					mCurrentState = MessageStates.NAME;
					// The TEXT event that follows replaces this value with the element's content.
					name = parser.getText();
				} else if (localName.equals("sort")) {
					mCurrentState = MessageStates.SORT;
					sort = parser.getText();
				}
			} else if (eventType == KXmlParser2.TEXT) {
				if (mCurrentState == MessageStates.NAME) {
					name = parser.getText();
				} else if (mCurrentState == MessageStates.SORT) {
					sort = parser.getText();
				}
			} else if (eventType == KXmlParser2.END_DOCUMENT) {
				throw new XmlPullParserException(getTag() + " is not closed");
			}
			// Checked after the branches above. Closing name or sort returns the state to
			// START_MSG, so whitespace between elements is not stored; only the operator end tag
			// stops the loop.
			if (eventType == KXmlParser2.END_TAG)
				if (parser.getName().equals(getTag()))
					mCurrentState = MessageStates.END_MSG;
				else
					mCurrentState = MessageStates.START_MSG;

		}
		return this;
	}

	@Override
	public String getTag() {
		return "operator";
	}

	/**
	 * START_MSG means idle, NAME and SORT mean the next text is captured, and END_MSG ends
	 * initialize.
	 */
	private static class MessageStates extends TypeSafeEnum {

		private static final long serialVersionUID = 4083159245665280731L;

		public MessageStates(String name) {
			super(name, MessageStates.class);
		}

		public static MessageStates START_MSG = new MessageStates("START_MSG");

		public static MessageStates NAME = new MessageStates("NAME");

		public static MessageStates SORT = new MessageStates("SORT");

		public static MessageStates END_MSG = new MessageStates("END_MSG");
	}
}
