/*
 * Writes a getPaymentStatus request element with one paymentId child whose text is the payment id
 * set beforehand.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetPaymentStatus extends OtherFunctionsVar {
	private String paymentId;

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {

		// Opening the outer element first is what nests paymentId inside it.
		ser.startTag(namespaceprefix, this.getTag());

		// A null id becomes empty text, so the paymentId child is still written.
		ser.startTag(namespaceprefix, "paymentId").text(
				(paymentId == null) ? "" : paymentId).endTag(namespaceprefix,
				"paymentId");

		ser.endTag(namespaceprefix, this.getTag());
	}

	@Override
	public String getTag() {
		return "getPaymentStatus";
	}

}
