/*
 * Parses a feedback response element. It keeps the optional acceptedAt attribute of the current
 * start tag, then reads and discards every event until the sendFeedbackResp end tag closes the
 * element.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class FeedbcakResp extends ResponseMessageBase {
	private String acceptedAt;

	public String getAcceptedAt() {
		return acceptedAt;
	}

	public void setAcceptedAt(String acceptedAt) {
		this.acceptedAt = acceptedAt;
	}

	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		
		// The parser must already stand on the opening tag, because the attribute is read from the
		// current event before the first call to next.
		if(containsAtt("acceptedAt",parser))	acceptedAt=getAttValue("acceptedAt",parser);
		boolean cont = true;	
		while (cont) {
			int eventType = parser.next();
			String localName = parser.getName();
			if (eventType == KXmlParser2.END_TAG) {
				if (localName.equals("sendFeedbackResp")) cont = false;
				else continue;
			} else if (eventType == KXmlParser2.END_DOCUMENT) {
				// Running out of input before the closing tag stops parsing with an exception.
				throw new XmlPullParserException("sendFeedbackResp is not closed");
			}

		}
		// The parsed value reaches callers through acceptedAt on this object; the return value
		// itself is null.
		return null;
	}

}
