/*
 * Holds an error read from an XML response: a numeric code, a name and details. The fields are
 * filled either through the setters or by initialize, which reads all three from attributes of the
 * parser's current element. Until then they keep their defaults of 0 and null.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

/**
	 * Сущность, определяющая ошибку
	 *
	 */
	public class Error extends ResponseMessageBase implements Serializable{

		private static final long serialVersionUID = -274469351330441048L;
		private int code = 0;
		private String name = null;
		private String details = null;

		/**
		 * @param code
		 *            ошибки
		 */
		public void setCode(int code) {
			this.code = code;
		}

		/**
		 * @param name
		 *            код ошибки
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @param details
		 *            детали ошибки
		 */
		public void setDetails(String details) {
			this.details = details;
		}

		public int getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		public String getDetails() {
			return details;
		}

		@Override
		public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
				throws XmlPullParserException, IOException, NumberFormatException,
				ParseException {

			// The code is parsed first, so a non-numeric value throws NumberFormatException before
			// name and details are read, and those two keep their earlier values.
			code = Integer.parseInt(parser.getAttributeValue(getAttNum("code", parser)));
			name = parser.getAttributeValue(getAttNum("name", parser));
			details = parser.getAttributeValue(getAttNum("details", parser));
			// Returns this same instance, typed as the base class, so the caller receives the
			// filled object.
			return this;
		}

		@Override
		public String getTag() {
			return null;
		}

	}
