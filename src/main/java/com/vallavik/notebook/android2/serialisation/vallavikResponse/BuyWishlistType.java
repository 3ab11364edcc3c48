/*
 * Holds the result of buying the wishlist: sum and balance from the opening tag's attributes, then
 * bought products, products that could not be bought, rejected ids and the new wishlist. Each list
 * is created only when its first element appears, so a response without it leaves it null and
 * callers must check. Setters let the same object be filled without parsing.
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

// итог покупки корзины (BuyWishlistAsyncTask собирает его и сам)
public class BuyWishlistType extends ResponseMessageBase
{
	private static final long serialVersionUID = -8725960348195274420L;

	private List<ProductInfo> bought;

	private List<CannotMakeWishlistOperation> canNotBuy;

	private List<String> badProductId;

	private String balance;

	private String sum;

	private ProductList wishlist;

	public List<ProductInfo> getBought()
	{
		return bought;
	}

	public void setBought(List<ProductInfo> bought)
	{
		this.bought = bought;
	}

	public List<CannotMakeWishlistOperation> getCanNotBuy()
	{
		return canNotBuy;
	}

	public void setCanNotBuy(List<CannotMakeWishlistOperation> canNotBuy)
	{
		this.canNotBuy = canNotBuy;
	}

	public List<String> getBadProductId()
	{
		return badProductId;
	}

	public String getBalance()
	{
		return balance;
	}

	public void setBalance(String balance)
	{
		this.balance = balance;
	}

	public String getSum()
	{
		return sum;
	}

	public void setSum(String sum)
	{
		this.sum = sum;
	}

	public ProductList getWishlist()
	{
		return wishlist;
	}

	public void setWishlist(ProductList wishlist)
	{
		this.wishlist = wishlist;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		// Attributes are read before parser.next moves off the opening tag, the only moment they
		// can be read.
		sum = getAttValue("sum", parser);
		balance = getAttValue("balance", parser);
		if (debug)
			parser.print(getTag() + "|" + "sum=" + sum + " balance=" + balance);

		boolean cont = true;
		while (cont)
		{
			int eventType = parser.next();
			String localName = parser.getName();

			if (eventType == XmlPullParser.START_TAG)
			{
				if (localName.equals("bought"))
				{
					ProductInfo pi = new ProductInfo("bought");
					pi.initialize(parser, debug);
					// Created lazily, so bought stays null rather than empty when the response
					// lists no purchases.
					if (bought == null)
						bought = new ArrayList<ProductInfo>();
					bought.add(pi);
				}
				else if (localName.equals("canNotBuy"))
				{
					CannotMakeWishlistOperation c = new CannotMakeWishlistOperation("canNotBuy");
					c.initialize(parser, debug);
					if (canNotBuy == null)
						canNotBuy = new ArrayList<CannotMakeWishlistOperation>();
					canNotBuy.add(c);
				}
				else if (localName.equals("badProductId"))
				{
					ProductTypeShort pts = new ProductTypeShort();
					pts.initialize(parser, debug);
					if (badProductId == null)
						badProductId = new ArrayList<String>();
					badProductId.add(pts.getProductId());
				}
				else if (localName.equals("wishlist"))
				{
					wishlist = new ProductList("wishlist");
					wishlist.initialize(parser, debug);
				}
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				// Stops at the end of the fixed buyWishlist element; end tags of child elements do
				// not end the loop.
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
		return "buyWishlist";
	}
}
