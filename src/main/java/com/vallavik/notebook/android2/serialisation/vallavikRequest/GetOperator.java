/*
 * Writes the getOperator request as one element whose only content is the operatorId attribute,
 * empty when the constructor got null. The chained calls work because XmlSerializer's methods
 * return the serializer itself.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetOperator extends OtherFunctionsVar {
	private String operatorId;

	public GetOperator(String operatorId) {
		this.operatorId = operatorId;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {

		ser.startTag(namespaceprefix, getTag()).attribute(namespaceprefix,
				"operatorId", (operatorId == null) ? "" : operatorId)
				.endTag(namespaceprefix, getTag());

	}

	@Override
	public String getTag() {
		return "getOperator";
	}

}
