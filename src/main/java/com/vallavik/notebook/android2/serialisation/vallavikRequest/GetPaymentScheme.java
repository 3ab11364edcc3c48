/*
 * Writes a getPaymentScheme request whose operator identifier goes in a nested operatorId text
 * element rather than in an attribute.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetPaymentScheme extends OtherFunctionsVar {
	private String operatorId;

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {
		
		ser.startTag(namespaceprefix, getTag());
		// The child element is always written, and a null id becomes empty text, giving an empty
		// operatorId element inside getPaymentScheme.
		ser.startTag(namespaceprefix, "operatorId")
		.text( (operatorId == null) ? "" : operatorId)
		.endTag(namespaceprefix, "operatorId");
		ser.endTag(namespaceprefix, getTag());

	}

	@Override
	public String getTag() {
		return "getPaymentScheme";
	}

}
