/*
 * Reads a run of elements named by the constructor's tag, plus an optional hash element, from a
 * pull parser. Each element's id attribute goes into a list and the hash element's text into a
 * string. initialize takes the parser mid-stream and pulls events itself until it meets a closing
 * tag with some other name, then returns the same object filled in. Reaching the end of the
 * document first throws.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteEndType extends ResponseMessageBase {
	private static final long serialVersionUID = 6093592868148169225L;
	private String tag;
	private ArrayList<String> id;
	private String hash;
	/**
	 * Starts at START_MSG and is never reset, so after one full initialize a second call only
	 * checks the current element and returns.
	 */
	private MessageStates mCurrentState = MessageStates.START_MSG;
	
	public DeleteEndType(String tag){
		this.tag = tag;
		// Starts empty, so getId gives an empty list rather than null when no matching element is
		// read; hash stays null when no hash element is read.
		id = new ArrayList<String>();
		hash = null;
	}
	public ArrayList<String> getId() {
		return id;
	}

	public String getHash() {
		return hash;
	}

	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		// The element the parser already sits on counts too, so a caller that passes the parser at
		// the first matching opening tag keeps that id.
		if(parser.getName().equals(tag)){
			id.add(parser.getAttributeValue(getAttNum("id", parser)));
		}
		while (mCurrentState != MessageStates.END_MSG) {
			int eventType = parser.next();
			String localName = parser.getName();

			switch (eventType) {

			case KXmlParser2.START_TAG:
				if(localName.equals(tag)){
					id.add(parser.getAttributeValue(getAttNum("id", parser)));
				} else if(localName.equals("hash")){
					mCurrentState = MessageStates.HASH;
				}
				break;
			case KXmlParser2.TEXT:
				// Text is kept only after a hash opening tag, so whitespace between the id
				// elements is ignored.
				if(mCurrentState == MessageStates.HASH){
					hash = parser.getText();
				}
				break;
			case KXmlParser2.END_TAG:

				localName = parser.getName();
				// Closing tags named tag are skipped, and any other closing tag ends the loop,
				// including the one for hash. For example, with tag x, <x id="1"/><x
				// id="2"/><hash>ab</hash> gives ids 1 and 2 and hash ab.
				if (!localName.equals(tag)) {
					mCurrentState = MessageStates.END_MSG;
				}

				break;
			case KXmlParser2.END_DOCUMENT:
				// getTag returns deleteEndElement whatever tag the constructor got, so the message
				// names that fixed string.
				throw new XmlPullParserException(getTag() + " is not closed");
			}
		}
		return this;
	}

	@Override
	protected String getTag() {
		return "deleteEndElement";
	}
	
	private static class MessageStates extends TypeSafeEnum {

		private static final long serialVersionUID = 2123860167250340095L;

		public MessageStates(String name) {
			super(name, MessageStates.class);

		}

		public static MessageStates START_MSG = new MessageStates("START_MSG");
		public static MessageStates HASH = new MessageStates("HASH");
		public static MessageStates END_MSG = new MessageStates("END_MSG");
	}
}
