/*
 * Models a node holding a hash, a name and a list of HashEndType entries, and writes it as XML.
 * The hash and name go out as attributes, followed by each entry in list order. The two finalize
 * forms differ only in the element tag they use.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class HashMidType extends RequestMessageBase {

	private String hash;
	private String name;

	/**
	 * The getter hands out this live list, so callers add entries through it.
	 */
	private ArrayList<HashEndType> hashEndTypes;

	public HashMidType() {
		hashEndTypes = new ArrayList<HashEndType>();
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<HashEndType> getHashEndTypes() {
		return hashEndTypes;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(namespaceprefix, getTag());

		// Attributes must precede any child element, and null values are written as empty strings.
		ser.attribute(namespaceprefix, "hash", (hash == null) ? "" : hash);
		ser.attribute(namespaceprefix, "name", (name == null) ? "" : name);

		for (int i = 0; i < hashEndTypes.size(); i++)
			hashEndTypes.get(i).finalize(ser, namespaceprefix);

		ser.endTag(namespaceprefix, getTag());
	}

	/**
	 * Passing tag "node" writes a node element instead of hashMidElement, with the same content.
	 */
	public void finalize(XmlSerializer ser, String namespaceprefix, String tag)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(namespaceprefix, tag);

		ser.attribute(namespaceprefix, "hash", (hash == null) ? "" : hash);
		ser.attribute(namespaceprefix, "name", (name == null) ? "" : name);

		for (int i = 0; i < hashEndTypes.size(); i++)
			hashEndTypes.get(i).finalize(ser, namespaceprefix);

		ser.endTag(namespaceprefix, tag);
	}

	@Override
	public String getTag() {
		return "hashMidElement";
	}

}
