/*
 * Builds a list of Country entries from the country children of a countries element, copying their
 * code and name attributes, and stops at the countries end tag. Entries keep document order, and
 * duplicates are kept as they come.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// список стран: <countries><country code="RU" name="Россия"/>...</countries>
public class Countries extends ResponseMessageBase
{
	private static final long serialVersionUID = -2861707386251493914L;
	private ArrayList<Country> countries = new ArrayList<Country>();

	/**
	 * Returns the live list, so changes made by the caller affect this response.
	 */
	public ArrayList<Country> getCountries()
	{
		return countries;
	}

	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		if (debug)
			parser.print(getTag() + "|" + "start");

		boolean cont = true;
		while (cont)
		{
			int eventType = parser.next();
			String localName = parser.getName();

			if (eventType == XmlPullParser.START_TAG)
			{
				// Only START_TAG events named country create an entry; other children are ignored.
				if (localName.equals("country"))
				{
					Country c = new Country();
					c.code = parser.getAttributeValue(getAttNum("code", parser));
					c.name = parser.getAttributeValue(getAttNum("name", parser));
					countries.add(c);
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
		return "countries";
	}

	/**
	 * Plain holder whose public fields are filled directly by initialize.
	 */
	public static class Country implements Serializable
	{
		private static final long serialVersionUID = 4419375525893261436L;
		public String name;
		public String code;
	}
}
