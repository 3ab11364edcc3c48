/*
 * Writes a newUser request that carries only the phone number as an attribute. The phone number
 * comes through the single constructor, since there is no no-argument one.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import com.vallavik.notebook.android2.serialisation.cybReqResp.RequestMessageBase;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class NewUser extends RequestMessageBase {
	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	/**
	 * As the only constructor, it gives every instance a phone number from the start, though that
	 * value may still be null.
	 */
	public NewUser(String phoneNumber){
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {


		ser.startTag(namespaceprefix, this.getTag());
		// Null is written as an empty value, so the phoneNumber attribute always appears.
		ser.attribute(namespaceprefix, "phoneNumber", (phoneNumber == null)?"":phoneNumber);
		ser.endTag(namespaceprefix, this.getTag());

	}

	@Override
	public String getTag() {
		return "newUser";
	}


}
