/*
 * Reads the commission attribute of a checkPaymentResponse element, then skips everything up to
 * its closing tag, so the parser is left just past this element. initialize must be called while
 * the parser stands on the start tag, because the attribute is read before the parser advances.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// комиссия платежа: <checkPaymentResponse comission="1.50"/>
public class CheckPaymentResponseType extends ResponseMessageBase
{
	private static final long serialVersionUID = 1645532406981127190L;
	private String comission;

	public String getComission()
	{
		return comission;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		comission = parser.getAttributeValue(getAttNum("comission", parser));
		if (debug)
			parser.print(getTag() + "|" + "comission=" + comission);

		// Any children are skipped unread. The loop stops at the first end tag named
		// checkPaymentResponse, and a document that ends before it raises XmlPullParserException.
		boolean cont = true;
		while (cont)
		{
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG && parser.getName().equals(getTag()))
				cont = false;
			else if (eventType == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
		}
		return this;
	}

	public String getTag()
	{
		return "checkPaymentResponse";
	}
}
