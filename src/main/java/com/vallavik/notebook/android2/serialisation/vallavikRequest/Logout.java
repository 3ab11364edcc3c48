/*
 * Writes the logout request as an element with no attributes or children, opened and closed under
 * the tag returned by getTag.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Logout extends OtherFunctionsVar {
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {

		ser.startTag(namespaceprefix, this.getTag());

		ser.endTag(namespaceprefix, this.getTag());

	}

	@Override
	public String getTag() {
		return "logout";
	}
}
