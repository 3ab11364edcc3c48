/*
 * Writes the getQrInfo request as a single element with just a productId attribute, which is an
 * empty string when the constructor received null.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetQrInfo extends OtherFunctionsVar {
	private String productId;

	public GetQrInfo(String productId) {
		this.productId = productId;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {

		ser.startTag(namespaceprefix, getTag()).attribute(namespaceprefix,
				"productId", (productId == null) ? "" : productId)
				.endTag(namespaceprefix, getTag());

	}

	@Override
	public String getTag() {
		return "getQrInfo";
	}

}
