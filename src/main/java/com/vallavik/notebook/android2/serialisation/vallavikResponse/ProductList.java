/*
 * Parses a list element that carries sum and balanceAfter attributes and one product child per
 * item, each read by its own ProductInfo. The closing name comes from the constructor, so
 * CheckWishlist can use this class for its wishlist child. Because ProductInfo consumes input up
 * to its own product end tag, only the list's end tag stops this loop.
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

// корзина: <wishlist sum="300.00" balanceAfter="1200.00"><product .../>...</wishlist>
public class ProductList extends ResponseMessageBase
{
	private static final long serialVersionUID = 3270391574470106549L;
	/**
	 * Filled in document order; empty when the list has no product children.
	 */
	private List<ProductInfo> products = new ArrayList<ProductInfo>();
	private String sum;
	private String balanceAfter;
	private String tag;

	public ProductList(String tag)
	{
		this.tag = tag;
	}

	public List<ProductInfo> getProducts()
	{
		return products;
	}

	public String getSum()
	{
		return sum;
	}

	public void setSum(String sum)
	{
		this.sum = sum;
	}

	public String getBalanceAfter()
	{
		return balanceAfter;
	}

	public void setBalanceAfter(String balanceAfter)
	{
		this.balanceAfter = balanceAfter;
	}

	/**
	 * Number of parsed products: 0 before initialize and for an empty list.
	 */
	public int size()
	{
		return products.size();
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		sum = getAttValue("sum", parser);
		balanceAfter = getAttValue("balanceAfter", parser);
		if (debug)
			parser.print(getTag() + "|" + "sum=" + sum + " balanceAfter=" + balanceAfter);

		boolean cont = true;
		while (cont)
		{
			int eventType = parser.next();
			String localName = parser.getName();

			if (eventType == XmlPullParser.START_TAG)
			{
				if (localName.equals("product"))
				{
					// A fresh ProductInfo for each child, so entries never share state.
					ProductInfo pi = new ProductInfo("product");
					pi.initialize(parser, debug);
					products.add(pi);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				if (localName.equals(this.tag))
					cont = false;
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
