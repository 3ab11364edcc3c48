/*
 * Collects the first attribute value of each delete opening tag into a list, pulling events until
 * a closing tag with any other name. The list is created only when the first delete element
 * appears, so it stays null if none do, and setDelete can replace it. The constructor's tag is
 * used only to name the element in the unclosed-document error.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteMultiple extends ResponseMessageBase {
	private MessageStates mCurrentState = MessageStates.START_MSG;
	private static final long serialVersionUID = 190573472009990401L;
	private ArrayList<String> delete;
	private String tag;
	public DeleteMultiple(String tag){
		this.tag = tag;
	}
	
	public ArrayList<String> getDelete() {
		return delete;
	}

	public void setDelete(ArrayList<String> delete) {
		this.delete = delete;
	}

	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		// The loop starts with next(), so the element the parser already sits on is never taken as
		// a delete entry.
		while (mCurrentState != MessageStates.END_MSG) {
			int eventType = parser.next();
			String localName = parser.getName();

			switch (eventType) {

			case KXmlParser2.START_TAG:
				// An exception while reading one delete element is printed and the loop moves on,
				// so that entry is simply missing from the list.
				try{
				if(localName.equals("delete")){
					if(delete == null){
						delete = new ArrayList<String>();
					}
					// Position 0 is taken whatever that attribute's name is.
					delete.add(parser.getAttributeValue(0));
				}
				} catch(Exception e){
					parser.print(e.getLocalizedMessage());
					e.printStackTrace();
				}
				break;
			case KXmlParser2.TEXT:
				break;
			case KXmlParser2.END_TAG:

				localName = parser.getName();
				// Self-closing or explicit closing delete tags are skipped; the first other
				// closing tag, such as the wrapper's, ends parsing.
				if (!localName.equals("delete")) {
					mCurrentState = MessageStates.END_MSG;
				}

				break;
			case KXmlParser2.END_DOCUMENT:
				throw new XmlPullParserException(tag + " is not closed");
			}
		}
		return this;
	}


	private static class MessageStates extends TypeSafeEnum {

		private static final long serialVersionUID = -3819659431972426831L;

		public MessageStates(String name) {
			super(name, MessageStates.class);

		}

		public static MessageStates START_MSG = new MessageStates("START_MSG");
		public static MessageStates END_MSG = new MessageStates("END_MSG");

	}

}
