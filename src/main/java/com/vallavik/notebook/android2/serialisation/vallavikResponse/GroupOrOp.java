/*
 * Abstract response-message base that adds no state of its own; each concrete subclass must supply
 * an identifier, its own parsing in initialize, equality and a tag name.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public abstract class GroupOrOp extends ResponseMessageBase {

	private static final long serialVersionUID = 6652942999753348267L;

	public abstract String getId();

	@Override
	public abstract ResponseMessageBase initialize(KXmlParser2 parser,
			boolean debug) throws XmlPullParserException, IOException,
			ParseException;

	/**
	 * Redeclared abstract so every concrete subclass must define equality instead of inheriting
	 * identity comparison.
	 */
	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String getTag();

}
