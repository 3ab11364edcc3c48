/*
 * Parses a wishlist-removal response into two lists of product ids and an optional product list.
 * The caller builds it with the name of the enclosing element and calls initialize once the parser
 * is inside that element. initialize then walks the parser's events, hands each recognised child
 * to a nested parser's initialize, and stops at the end tag carrying that name.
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

public class RemoveFromWishlistType extends ResponseMessageBase
{
	private static final long serialVersionUID = -142124076220135167L;

	/**
	 * Created on the first successfullyRemoved element, so it stays null, not empty, when the
	 * response has none; notInYourWishlist follows the same rule.
	 */
	private List<String> successfullyRemoved;

	private List<String> notInYourWishlist;

	private ProductList wishlist;
	/**
	 * Matched exactly against end tag names; that end tag is the only normal exit from initialize.
	 */
	private String tag;

	public ProductList getWishlist()
	{
		return wishlist;
	}

	public RemoveFromWishlistType(String tag)
	{
		this.tag=tag;
	}

	/**
	 * Gets the value of the successfullyRemoved property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot.
	 */
	public List<String> getSuccessfullyRemoved()
	{
		return successfullyRemoved;
	}

	public List<String> getNotInYourWishlist()
	{
		return this.notInYourWishlist;
	}
	
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		boolean cont = true;

		while (cont)
		{
			int eventType = parser.next();
			String localName = parser.getName();
	
			if (eventType == XmlPullParser.START_TAG)
			{
				if (localName.equals("successfullyRemoved"))
				{
					// Each child is read through ProductTypeShort and only its product id is kept,
					// in document order, duplicates included.
					ProductTypeShort pts = new ProductTypeShort();
					pts.initialize(parser, debug);
					if (successfullyRemoved == null)
						successfullyRemoved = new ArrayList<String>();
					successfullyRemoved.add(pts.getProductId());
				}
				else if (localName.equals("notInYourWishlist"))
				{
					ProductTypeShort pts = new ProductTypeShort();
					pts.initialize(parser, debug);
					if(notInYourWishlist==null)
						notInYourWishlist= new ArrayList<String>();
					notInYourWishlist.add(pts.getProductId());
				}
				else if (localName.equals("wishlist"))
				{
					// A later wishlist element replaces any earlier one.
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
				throw new XmlPullParserException(this.tag + " is not closed");
		}

		return this;
	}
}
