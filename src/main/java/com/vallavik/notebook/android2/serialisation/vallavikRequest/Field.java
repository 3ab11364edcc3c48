/*
 * Writes one empty field element with id and value as attributes, writing null ones as empty
 * strings. Fields.finalize calls it once per entry, so each one ends up inside the fields element.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Field extends RequestMessageBase {
	private String id;
	private String value;

	public void setId(String id) {
		this.id = id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void finalize(XmlSerializer ser, String localNS)
			throws IllegalArgumentException, IllegalStateException, IOException {

		ser.startTag(localNS, getTag());
		ser.attribute(localNS, "id", (id == null) ? "" : id);
		ser.attribute(localNS, "value", (value == null) ? "" : value);
		ser.endTag(localNS, getTag());

	}

	@Override
	protected String getTag() {
		return "field";
	}

}
