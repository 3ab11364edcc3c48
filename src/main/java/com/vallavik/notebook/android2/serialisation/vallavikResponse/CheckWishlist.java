/*
 * Parses a checkWishlist element: its sum attribute, every canNotBuy child into the canNotBuy list
 * and a wishlist child into a ProductList. Each child parser consumes its own element up to its
 * end tag, so this loop resumes at the next sibling and ends at the checkWishlist end tag.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// проверка корзины перед покупкой
public class CheckWishlist extends ResponseMessageBase
{
	private static final long serialVersionUID = 5542687364127913077L;

	/**
	 * Starts empty and is never null; it stays empty when the response names no product that
	 * cannot be bought.
	 */
	private List<CannotMakeWishlistOperation> canNotBuy = new ArrayList<CannotMakeWishlistOperation>();

	private String sum;

	/**
	 * Stays null when no wishlist child is present; a second wishlist child replaces the first.
	 */
	private ProductList wishlist;

	public List<CannotMakeWishlistOperation> getCanNotBuy()
	{
		return canNotBuy;
	}

	public String getSum()
	{
		return sum;
	}

	public ProductList getWishlist()
	{
		return wishlist;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		sum = getAttValue("sum", parser);
		if (debug)
			parser.print(getTag() + "|" + "sum=" + sum);

		boolean cont = true;
		while (cont)
		{
			int eventType = parser.next();
			// getName is null for text events, so localName is only compared under START_TAG and
			// END_TAG.
			String localName = parser.getName();

			if (eventType == XmlPullParser.START_TAG)
			{
				if (localName.equals("canNotBuy"))
				{
					CannotMakeWishlistOperation c = new CannotMakeWishlistOperation("canNotBuy");
					c.initialize(parser, debug);
					canNotBuy.add(c);
				}
				else if (localName.equals("wishlist"))
				{
					wishlist = new ProductList("wishlist");
					wishlist.initialize(parser, debug);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				if (localName.equals(getTag()))
					cont = false;
			}
			else if (eventType == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
		}
		return this;
	}

	public String getTag()
	{
		return "checkWishlist";
	}
}
