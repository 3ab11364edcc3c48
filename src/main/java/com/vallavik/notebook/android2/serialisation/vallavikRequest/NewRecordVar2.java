/*
 * Record body of the variant2 kind: an operatorId text child followed by whatever the Fields
 * object writes, all wrapped in a variant2 element.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class NewRecordVar2 extends NewRecordVar{
	private String operatorId = new String();
	/**
	 * Starts as an empty Fields instance. Because fields is not checked in finalize,
	 * setFields(null) makes finalize throw NullPointerException.
	 */
	private Fields fields = new Fields();
	
	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public Fields getFields() {
		return fields;
	}

	public void setFields(Fields fields) {
		this.fields = fields;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {
		
		ser.startTag(namespaceprefix, this.getTag());

		// A null operatorId is sent as empty text, so the element is always present.
		ser.startTag(namespaceprefix, "operatorId")
				.text((operatorId == null) ? "" : operatorId)
				.endTag(namespaceprefix, "operatorId");
		
		fields.finalize(ser, namespaceprefix);

		ser.endTag(namespaceprefix, this.getTag());

	}

	@Override
	public String getTag() {
		return "variant2";
	}

}
