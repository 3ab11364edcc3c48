/*
 * Request part asking for groups, written as one empty element that carries a showOpNames flag
 * attribute.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetGroups extends RequestMessageBase {
	private boolean showOpNames;

    public GetGroups() {
        // The flag defaults to true, so it is sent as true unless setShowOpNames(false) is called;
        // Boolean.toString writes lowercase true or false.
        this.showOpNames = true;
    }

	public boolean isShowOpNames() {
		return showOpNames;
	}

	public void setShowOpNames(boolean showOpNames) {
		this.showOpNames = showOpNames;
	}

	@Override
	public void finalize(XmlSerializer ser, String localNS)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(localNS, getTag());
        ser.attribute(localNS, "showOpNames", Boolean.toString(showOpNames));
		ser.endTag(localNS, getTag());
	}

	@Override
	public String getTag() {
		return "getGroups";
	}
}
