/*
 * Builds the PIN-change request part, writing the old and new PIN as two text child elements of
 * one wrapper element.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ChangePIN extends OtherFunctionsVar {
	private String oldPin;
	private String newPin;

	/**
	 * Both PINs start as empty strings, so an unset instance still serialises as two empty child
	 * elements.
	 */
	public ChangePIN() {
		this.oldPin = new String();
		this.newPin = new String();
	}

	public String getOldPin() {
		return oldPin;
	}

	public void setOldPin(String oldPin) {
		this.oldPin = oldPin;
	}

	public String getNewPin() {
		return newPin;
	}

	public void setNewPin(String newPin) {
		this.newPin = newPin;
	}

	@Override
	public void finalize(XmlSerializer ser, String localNS)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// The old PIN is written before the new PIN, and a null passed to a setter is written as
		// empty text.
		ser.startTag(localNS, getTag());
		ser.startTag(localNS, "oldPIN")
				.text(oldPin == null ? "" : oldPin)
				.endTag(localNS, "oldPIN");
		ser.startTag(localNS, "newPIN")
				.text(newPin == null ? "" : newPin)
				.endTag(localNS, "newPIN");
		ser.endTag(localNS, getTag());
	}

	@Override
	public String getTag() {
		return "changePIN";
	}
}
