/*
 * Reads one product: productId, price and status from its attributes, then the text of child
 * elements such as details. The element name to stop at is given to the constructor, so the same
 * parser serves product, canNotBuy and other tags. Subclasses such as CannotMakeWishlistOperation
 * read extra child texts by overriding setText.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Товар (QR-код, корзина):
 * <TAG productId="123456" price="100.00" status="FOR_SALE"><details>a; b; c</details></TAG>
 */
public class ProductInfo extends ResponseMessageBase
{
	private static final long serialVersionUID = -6183264473853061927L;

	public enum Status
	{
		FOR_SALE, WISHLIST_FOR_YOU, SOLD_FOR_YOU, SOLD
	}

	private String productId;
	private String price;
	private String details;
	private Status status;
	private String tag;

	public ProductInfo(String tag)
	{
		this.tag = tag;
	}

	public String getProductId()
	{
		return productId;
	}

	public void setProductId(String productId)
	{
		this.productId = productId;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public String getDetails()
	{
		return details;
	}

	public void setDetails(String details)
	{
		this.details = details;
	}

	public Status getStatus()
	{
		return status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		productId = getAttValue("productId", parser);
		price = getAttValue("price", parser);
		String st = getAttValue("status", parser);
		// Exact, case-sensitive match on the enum names; a missing or unknown status leaves status
		// null.
		for (Status s : Status.values())
		{
			if (s.name().equals(st))
				status = s;
		}
		if (debug)
			parser.print(getTag() + "|" + "productId=" + productId + " price=" + price + " status=" + status);

		// Name of the child whose text is being read. It is null outside any child, so text lying
		// directly in the outer element or between children never reaches setText.
		String element = null;
		boolean cont = true;
		while (cont)
		{
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG)
			{
				element = parser.getName();
			}
			else if (eventType == XmlPullParser.TEXT)
			{
				if (element != null)
					setText(element, parser.getText());
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				if (parser.getName().equals(tag))
					cont = false;
				// Reset on every end tag, so text that follows a closed child is not credited to
				// that child.
				element = null;
			}
			else if (eventType == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
		}
		return this;
	}

	// text of a child element
	protected void setText(String element, String text)
	{
		if (element.equals("details"))
			details = text;
	}

	public String getTag()
	{
		return tag;
	}
}
