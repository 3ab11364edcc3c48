/*
 * Request part holding a start and an end value as plain strings, written as two text child
 * elements inside one wrapper element; the values are neither parsed nor checked.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Date extends RequestMessageBase {
	/**
	 * Both fields start null and change only through the setters.
	 */
	private String startDate;
	private String endDate;

	@Override
	public void finalize(XmlSerializer ser, String localNS)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(localNS, getTag());
		// Null becomes empty text, so an unset range still emits both child elements, with the
		// start value first.
		ser.startTag(localNS, "startDate")
				.text(startDate == null ? "" : startDate)
				.endTag(localNS, "startDate");
		ser.startTag(localNS, "endDate")
				.text(endDate == null ? "" : endDate)
				.endTag(localNS, "endDate");
		ser.endTag(localNS, getTag());
	}

	@Override
	protected String getTag() {
		return "date";
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

}
