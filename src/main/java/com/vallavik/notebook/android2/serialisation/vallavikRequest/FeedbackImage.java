/*
 * Writes one image element whose text is the constructor's string, or empty when that was null.
 * The serializer escapes the text as ordinary XML content.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class FeedbackImage extends RequestMessageBase {
	private String image;

	public FeedbackImage(String image) {
		this.image = image;
	}

	@Override
	public void finalize(XmlSerializer ser, String localNS)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(localNS, getTag()).text((image == null) ? "" : image)
				.endTag(localNS, getTag());
	}

	@Override
	protected String getTag() {
		return "image";
	}
}
