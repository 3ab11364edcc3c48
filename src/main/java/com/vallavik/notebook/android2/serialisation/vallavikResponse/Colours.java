/*
 * Collects the rgb attribute of each colour child into Colour objects, in document order, until
 * the end tag whose name matches the element parsing started on. Because that closing name is
 * taken from the parser, one class serves both the colours and colors element names.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Цвета записей: <colours><colour rgb="FFFFFF"/>...</colours> (в updateData - <colors>).
 * Номер цвета в списке - colorCode записи.
 */
public class Colours extends ResponseMessageBase
{
	private static final long serialVersionUID = 7300934981765640312L;
	private List<Colour> colours = new ArrayList<Colour>();
	/**
	 * Null until initialize runs, so getTag returns null before parsing.
	 */
	private String tag;

	public List<Colour> getColours()
	{
		return colours;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		// Must be read before any parser.next(), while the parser is still on the opening tag;
		// otherwise the loop would wait for the wrong end tag.
		tag = parser.getName();
		if (debug)
			parser.print(getTag() + "|" + "start");

		boolean cont = true;
		while (cont)
		{
			int eventType = parser.next();
			String localName = parser.getName();

			if (eventType == XmlPullParser.START_TAG)
			{
				if (localName.equals("colour"))
					colours.add(new Colour(parser.getAttributeValue(getAttNum("rgb", parser))));
			}
			else if (eventType == XmlPullParser.END_TAG)
			{
				if (localName.equals(tag))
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

	/**
	 * Holds one rgb string exactly as read, without checking its form.
	 */
	public static class Colour implements Serializable
	{
		private static final long serialVersionUID = -1592203981707532466L;
		private String rgb;

		public Colour(String rgb)
		{
			this.rgb = rgb;
		}

		public String getRgb()
		{
			return rgb;
		}
	}
}
