/*
 * One top-up entry of the payment history. initialize copies amount and time as raw strings from
 * the topup element's attributes and skips any content up to its end tag, and getTag names the
 * element the loop stops on.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Пополнение счёта в истории платежей: <topup amount="500.00" time="2014-03-01 12:00:00"/>
 */
public class TopUpHistory extends PaymentType implements Serializable
{
	private static final long serialVersionUID = -3390720496213528826L;
	/**
	 * Kept as text, for example "1101.00"; nothing is parsed into numbers here, so the format is
	 * whatever the server sent.
	 */
	private String amount;
	private String time;

	public String getAmount()
	{
		return amount;
	}

	public String getTime()
	{
		return time;
	}

	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException
	{
		amount = parser.getAttributeValue(getAttNum("amount", parser));
		time = parser.getAttributeValue(getAttNum("time", parser));
		if (debug)
		{
			parser.print(getTag() + "|" + "amount=" + amount + " time=" + time);
		}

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
		return "topup";
	}
}
