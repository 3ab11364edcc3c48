/*
 * Writes the pay request element: operatorId, value and paymentPassword as attributes, with null
 * ones as empty strings, followed by the nested fields element. All three attributes must be
 * written before fields.finalize, since XmlSerializer takes attributes only right after startTag.
 * fields starts empty, so a payment without setFields still sends an empty fields element.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class MakePayment extends OtherFunctionsVar {
	private String operatorId;
	private String value;
	private String paymentPassword;
	private Fields fields = new Fields();

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setPaymentPassword(String paymentPassword) {
		this.paymentPassword = paymentPassword;
	}

	public void setFields(Fields fields) {
		this.fields = fields;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {

		ser.startTag(namespaceprefix, getTag());
		ser.attribute(namespaceprefix, "operatorId", (operatorId == null) ? "" : operatorId);
		ser.attribute(namespaceprefix, "value", (value == null) ? "" : value);
		ser.attribute(namespaceprefix, "paymentPassword",
				(paymentPassword == null) ? "" : paymentPassword);
		fields.finalize(ser, namespaceprefix);
		ser.endTag(namespaceprefix, getTag());

	}

	@Override
	public String getTag() {
		return "pay";
	}

}
