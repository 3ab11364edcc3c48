/*
 * Writes a getPaymentHistory request element that wraps an optional Date child, and the Date
 * object serialises itself inside the open tag.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetPaymentHistory extends OtherFunctionsVar {
	private Date date;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {
		
		ser.startTag(namespaceprefix, this.getTag());

		// With no date set, the element is opened and closed with nothing inside it.
		if (date != null)
			this.date.finalize(ser, namespaceprefix);

		ser.endTag(namespaceprefix, this.getTag());
	}

	@Override
	public String getTag() {
		return "getPaymentHistory";
	}

}
