/*
 * Request part naming one record to delete, written as a single empty element that carries the id
 * as an attribute.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class DeleteRecord extends OtherFunctionsVar {
	private String recordId;

	public DeleteRecord() {
		this.recordId = new String();
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	@Override
	public void finalize(XmlSerializer ser, String localNS)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(localNS, getTag());
		// The id starts as an empty string, and a null from setRecordId is also written as an
		// empty attribute.
		ser.attribute(localNS, "recordId", recordId == null ? "" : recordId);
		ser.endTag(localNS, getTag());
	}

	@Override
	public String getTag() {
		return "deleteRecord";
	}
}
