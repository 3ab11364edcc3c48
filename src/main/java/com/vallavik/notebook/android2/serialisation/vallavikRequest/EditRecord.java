/*
 * Writes the editRecord request element. recordId and name go in as attributes, then colorCode and
 * operatorId as child elements, then the nested fields block. Each null value is written as an
 * empty string. fields starts as an empty Fields, so without setFields an empty fields element is
 * still written.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class EditRecord extends OtherFunctionsVar {
	private String recordId;
	private String name;
	private String colorCode;
	private String operatorId;
	private Fields fields = new Fields();

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public void setFields(Fields fields) {
		this.fields = fields;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {

		ser.startTag(namespaceprefix, getTag());
		// Attributes must come straight after startTag and before colorCode's child tag, because
		// XmlSerializer accepts attributes only at that point and throws IllegalStateException
		// otherwise.
		ser.attribute(namespaceprefix, "recordId", (recordId == null) ? "" : recordId);
		ser.attribute(namespaceprefix, "name", (name == null) ? "" : name);

		ser.startTag(namespaceprefix, "colorCode").text(
				(colorCode == null) ? "" : colorCode)
				.endTag(namespaceprefix, "colorCode");
		ser.startTag(namespaceprefix, "operatorId").text(
				(operatorId == null) ? "" : operatorId)
				.endTag(namespaceprefix, "operatorId");

		fields.finalize(ser, namespaceprefix);

		ser.endTag(namespaceprefix, getTag());

	}

	@Override
	public String getTag() {
		return "editRecord";
	}

}
