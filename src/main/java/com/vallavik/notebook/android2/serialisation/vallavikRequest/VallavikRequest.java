/*
 * Writes the root request element around one Function, declaring the namespace through a literal
 * xmlns attribute while every tag is itself written with no namespace.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

public class VallavikRequest {
	private Function function;
	private String localNS = "http://www.vallavik.com/NBAPI";
	public OutputStream os;

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function function) {
		this.function = function;
	}

	public XmlSerializer marshall(XmlSerializer writer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		writer.startTag(null, "VallavikRequest");
		writer.attribute(null, "xmlns", localNS == null ? "" : localNS);
		// The function must be set first; marshall writes only elements and returns the same
		// writer so the caller can finish the document.
		function.finalize(writer, null);
		writer.endTag(null, "VallavikRequest");
		return writer;
	}

}
