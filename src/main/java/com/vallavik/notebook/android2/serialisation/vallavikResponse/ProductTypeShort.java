/*
 * Reads the productId attribute of a single short element and skips to its end tag. The element
 * name is captured from the parser, so one class covers the three names above, and getTag returns
 * whatever name was read; before initialize it is null.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// <successfullyRemoved productId="..."/>, <notInYourWishlist .../>, <badProductId .../>
public class ProductTypeShort extends ResponseMessageBase
{
	private static final long serialVersionUID = 6061385239468447305L;

	private String productId;
	private String tag;

	public String getProductId()
	{
		return productId;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		// Must be read before parser.next(), since the loop's stop test compares against this
		// name.
		tag = parser.getName();
		productId = parser.getAttributeValue(getAttNum("productId", parser));
		if (debug)
			parser.print(getTag() + "|" + "productId=" + productId);

		boolean cont = true;
		while (cont)
		{
			int eventType = parser.next();
			if (eventType == XmlPullParser.END_TAG && parser.getName().equals(tag))
				cont = false;
			else if (eventType == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
		}
		return this;
	}

	public String getTag()
	{
		return tag;
	}
}
