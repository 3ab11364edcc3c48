/*
 * Holds the date and version strings of a system-check response, which initialize fills from
 * attributes of the parser's current element.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class SystemCheck extends ResponseMessageBase implements Serializable
{
	private static final long serialVersionUID = 3831602487834447968L;
	private String date = null;
	private String version = null;

	public String getDate()
	{
		return date;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String _version)
	{
		version = _version;
	}

	public void setDate(String _date)
	{
		date = _date;
	}

	/**
	 * Both fields are overwritten on each call and this same instance is returned, so the caller
	 * receives the filled object rather than a copy.
	 */
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug) throws XmlPullParserException, IOException, ParseException
	{
		// With debug on, only the next print runs, emitting "systemCheck|start".
		if (debug)
		parser.print(getTag() + "|" + "start");

		// Both values are read from the attributes of the current tag
		date = parser.getAttributeValue(getAttNum("date", parser));
		version = parser.getAttributeValue(getAttNum("version", parser));

		return this;
	}

	/**
	 * The same name prefixes the debug output in initialize.
	 */
	public String getTag()
	{
		return "systemCheck";
	}
}
