/*
 * Parses a wishlist-add response whose element name is supplied by the caller. Added products,
 * rejected product ids, products that could not be added and the resulting wishlist are each
 * handed to their own parser. Those results are gathered into lists that start empty, so callers
 * get an empty list rather than null.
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

public class AddToWishlistType extends ResponseMessageBase
{
	private static final long serialVersionUID = -4012985417823461153L;

	private List<ProductInfo> added = new ArrayList<ProductInfo>();

	private List<String> badProductId = new ArrayList<String>();

	private List<CannotMakeWishlistOperation> canNotAdd = new ArrayList<CannotMakeWishlistOperation>();

	private ProductList wishlist;
	private String tag;

	/**
	 * The caller's tag is both the name this object reports and the end tag that stops parsing.
	 */
	public AddToWishlistType(String tag)
	{
		this.tag = tag;
	}

	public List<ProductInfo> getAdded()
	{
		return added;
	}

	public List<String> getBadProductId()
	{
		return badProductId;
	}

	public List<CannotMakeWishlistOperation> getCanNotAdd()
	{
		return canNotAdd;
	}

	public ProductList getWishlist()
	{
		return wishlist;
	}

	/**
	 * Reads forward from the opening tag. Each known child element is parsed by its own object,
	 * and unknown elements are passed over. Parsing stops at the end tag named tag, and reaching
	 * the document end first throws.
	 */
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		boolean cont = true;

		while (cont)
		{
			int eventType = parser.next();
			String localName = parser.getName();

			if (eventType == XmlPullParser.START_TAG)
			{
				if (localName.equals("added"))
				{
					ProductInfo pi = new ProductInfo("added");
					pi.initialize(parser, debug);
					added.add(pi);
				}
				else if (localName.equals("badProductId"))
				{
					ProductTypeShort pts = new ProductTypeShort();
					pts.initialize(parser, debug);
					// Only the product id of each rejected entry is kept.
					badProductId.add(pts.getProductId());
				}
				else if (localName.equals("canNotAdd"))
				{
					CannotMakeWishlistOperation c = new CannotMakeWishlistOperation("canNotAdd");
					c.initialize(parser, debug);
					canNotAdd.add(c);
				}
				else if (localName.equals("wishlist"))
				{
					wishlist = new ProductList("wishlist");
					wishlist.initialize(parser, debug);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				if (localName.equals(this.tag))
				{
					cont = false;
				}
			}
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
