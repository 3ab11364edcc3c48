/*
 * Models the top of a hash tree: a hash attribute plus lists of HashMidType nodes and HashEndType
 * entries, all written inside one hash element. Each child writes itself into the same serializer.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class HashRootType extends RequestMessageBase {

	private String hash;
	private ArrayList<HashEndType> hashEndTypes;
	private ArrayList<HashMidType> hashMidTypes;

	public HashRootType() {
		hashEndTypes = new ArrayList<HashEndType>();
		hashMidTypes = new ArrayList<HashMidType>();
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public ArrayList<HashEndType> getHashEndTypes() {
		return hashEndTypes;
	}

	public ArrayList<HashMidType> getHashMidTypes() {
		return hashMidTypes;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {

		ser.startTag(namespaceprefix, getTag());

		// This attribute must come before the children, and a null hash is written as empty.
		ser.attribute(namespaceprefix, "hash", (hash == null) ? "" : hash);

		// All mid nodes are written before any end entries, whatever order they were added in, and
		// each list keeps its own order.
		for (int i = 0; i < hashMidTypes.size(); i++)
			hashMidTypes.get(i).finalize(ser, namespaceprefix);

		for (int i = 0; i < hashEndTypes.size(); i++)
			hashEndTypes.get(i).finalize(ser, namespaceprefix);

		ser.endTag(namespaceprefix, getTag());
	}

	@Override
	public String getTag() {
		return "hash";
	}

}
