/*
 * Collects Field entries in insertion order and writes them inside a single fields element. That
 * element is written even when the list is empty, and duplicates are kept because add does no
 * checks.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Fields extends RequestMessageBase {
	private List<Field> fields = new ArrayList<Field>();

	public void add(Field field) {
		fields.add(field);
	}

	@Override
	public void finalize(XmlSerializer ser, String localNS)
			throws IllegalArgumentException, IllegalStateException, IOException {

		ser.startTag(localNS, getTag());
		for (Field field : fields) {
			field.finalize(ser, localNS);
		}
		ser.endTag(localNS, getTag());

	}

	@Override
	protected String getTag() {
		return "fields";
	}

}
