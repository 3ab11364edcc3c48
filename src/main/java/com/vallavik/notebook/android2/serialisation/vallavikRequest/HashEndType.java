/*
 * Serialises a hash string together with one identifying child element whose tag, id or name, is
 * picked by an integer type code. Two finalize overloads produce the same body: one under a tag
 * chosen by the caller, the other under the fixed tag hashEndElement.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class HashEndType extends RequestMessageBase {

	private String hash;
	private String elementValue;
	/**
	 * These are per-instance constants rather than static ones, so callers reach them through an
	 * instance.
	 */
	public final int TYPE_ID = 1;
	public final int TYPE_NAME = 2;
	private int type;

	/**
	 * A new instance defaults to the id form.
	 */
	public HashEndType() {
		type = TYPE_ID;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getElementValue() {
		return elementValue;
	}

	public void setElementValue(String elementValue) {
		this.elementValue = elementValue;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void finalize(XmlSerializer ser, String namespaceprefix, String tag)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(namespaceprefix, tag);

		// XmlSerializer accepts attributes only straight after startTag and before any child,
		// which is why the hash comes first. A null hash becomes an empty value.
		ser.attribute(namespaceprefix, "hash", (hash == null) ? "" : hash);

		String element_tag;

		// Any type other than TYPE_ID selects the name tag, so setType(2) and setType(5) both
		// produce a name child, and only 1 produces id.
		if (type == TYPE_ID)
			element_tag = "id";
		else
			element_tag = "name";

		ser.startTag(namespaceprefix, element_tag).text(
				(elementValue == null) ? "" : elementValue).endTag(
				namespaceprefix, element_tag);

		ser.endTag(namespaceprefix, tag);
	}

	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(namespaceprefix, "hashEndElement");

		ser.attribute(namespaceprefix, "hash", (hash == null) ? "" : hash);

		String element_tag;

		if (type == TYPE_ID)
			element_tag = "id";
		else
			element_tag = "name";

		ser.startTag(namespaceprefix, element_tag).text(
				(elementValue == null) ? "" : elementValue).endTag(
				namespaceprefix, element_tag);

		ser.endTag(namespaceprefix, "hashEndElement");
	}

	/**
	 * Neither finalize overload calls this; each uses its own tag string.
	 */
	@Override
	protected String getTag() {
		return null;
	}

}
