/*
 * Parses an operatorPINs XML element. It reads the element's operatorId attribute, then hands the
 * rest of the parsing to the Enumeration superclass and returns that result.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>
 * Класс для хранения ПИНов оператора.
 * 
 */

public class OperatorPINs extends Enumeration 
{

	private static final long serialVersionUID = 3362660063177286470L;
	
	/**
	 * Stays null until initialize has run.
	 */
	private String operatorId = null;
	
	public String getOperatorId()
	{
		return operatorId;
	}

	/**
	 * Заполнение полей класса из полученного XML документа
	 * <operatorPINs>
	 * </operatorPINs>
	 * 
	 */
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		
		
		// Получаем operatorId
		operatorId = getAttValue("operatorId", parser);
	
		// The attribute is read before control passes to the superclass parse, from the element
		// the parser is on when initialize is called. The superclass result is returned unchanged.
		return super.initialize(parser, debug);
	}

	public String getTag() {
		return "operatorPINs";
	}

}
