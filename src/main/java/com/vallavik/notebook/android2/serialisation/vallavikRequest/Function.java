/*
 * Wraps one request part in a function element whose name attribute says which operation it is,
 * then lets that part write its own content inside.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Function extends RequestMessageBase {

	private String name;
	private RequestMessageBase request;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public RequestMessageBase getRequest() {
		return request;
	}

	public void setRequest(RequestMessageBase request) {
		this.request = request;
	}

	public Function(String name) {
		super();
		this.name = name;
	}

	public Function() {
		super();
		// The default name is an empty string; the inner request starts null and must be set
		// before finalize.
		this.name = new String();
	}

	@Override
	public void finalize(XmlSerializer ser, String localNS)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(localNS, "function");
		// The name attribute goes in no namespace, unlike the element, and a null name is written
		// as empty.
		ser.attribute(null, "name", name == null ? "" : name);
		request.finalize(ser, localNS);
		ser.endTag(localNS, "function");
	}

	@Override
	public String getTag() {
		return "function";
	}
}
