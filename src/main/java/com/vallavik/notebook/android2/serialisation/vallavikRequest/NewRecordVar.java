/*
 * Abstract base for the variable part of a newRecord request. Each subclass supplies its own tag
 * and writes its own element, which NewRecord embeds after colorCode.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public abstract class NewRecordVar extends RequestMessageBase {
	
	@Override
	public abstract void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException;
	
	@Override
	public abstract String getTag();
}
