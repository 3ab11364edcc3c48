/*
 * Reads the body of an ErrorResp element, keeping the text of its success and error children.
 * MarshalResponse calls parse with the parser on the ErrorResp start tag, and parse consumes
 * events up to the matching end tag.
 */
package com.vallavik.notebook.android2.serialisation.Error;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ErrorResp {
	private enum Type {
		ERROR, SUCCESS, NULL
	}

	private String success;
	private String error;

	public String getSuccess() {
		return success;
	}

	public String getError() {
		return error;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void parse(KXmlParser2 parser) {
		try {
			String name = "";
			int event = -1;
			// type records which child is open so each TEXT event lands in the right field; every
			// end tag resets it, so whitespace between elements is dropped.
			type = Type.NULL;
			while (!(event == XmlPullParser.END_TAG && name.equals("ErrorResp"))) {
				event = parser.next();
				name = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if (name.equals("success")) {
						type = Type.SUCCESS;
					} else if (name.equals("error")) {
						type = Type.ERROR;
					}
				} else if (event == XmlPullParser.TEXT) {
					if (type == Type.SUCCESS) {
						success = parser.getText();
					} else if (type == Type.ERROR) {
						error = parser.getText();
					}
				} else if (event == XmlPullParser.END_TAG) {
					type = Type.NULL;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					throw new XmlPullParserException("ErrorResp is not closed");
				}
			}
		} catch (Exception e) {
			// Running out of input before the closing tag throws, and that, like any other
			// failure, goes to the parser's Frame; the fields keep whatever was read before it.
			parser.getFrame().i(e);
		}
	}

	private ErrorResp.Type type = Type.NULL;
}
