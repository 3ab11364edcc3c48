/*
 * Writes an empty getOperators request element, which can be narrowed by a groupId attribute set
 * beforehand.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetOperators extends RequestMessageBase {
	/**
	 * Stays null unless a caller sets it, and null means the attribute is left out entirely.
	 */
	private String groupId = null;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(namespaceprefix, getTag());

		// Unlike requests that write an empty value, a null groupId leaves out the attribute. For
		// example, setGroupId("7") yields groupId="7", and no call yields a bare element.
		if (groupId != null)
			ser.attribute(namespaceprefix, "groupId", groupId);

		ser.endTag(namespaceprefix, getTag());
	}

	@Override
	public String getTag() {
		return "getOperators";
	}

}
