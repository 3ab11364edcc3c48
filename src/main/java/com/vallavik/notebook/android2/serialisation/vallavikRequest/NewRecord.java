/*
 * Writes a newRecord request with a name attribute, a colorCode child and then the body of a
 * pluggable NewRecordVar, which decides the shape of the rest of the record. Callers must set var
 * before calling finalize.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class NewRecord extends OtherFunctionsVar{
	private NewRecordVar var;
	/**
	 * name starts empty, so the attribute is present even if never set, while colorCode starts
	 * null and is written as empty text.
	 */
	private String name = new String();
	private String colorCode;
	
	public NewRecordVar getVar() {
		return var;
	}

	public void setVar(NewRecordVar var) {
		this.var = var;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {
		
		ser.startTag(namespaceprefix, this.getTag());

		ser.attribute(namespaceprefix, "name", (name == null) ? "" : name);
		
		ser.startTag(namespaceprefix, "colorCode").text(
				(colorCode == null) ? "" : colorCode)
				.endTag(namespaceprefix, "colorCode");
		
		// var is not checked, so a null var raises NullPointerException while the newRecord
		// element is still open.
		var.finalize(ser, namespaceprefix);

		ser.endTag(namespaceprefix, this.getTag());

	}

	@Override
	public String getTag() {
		return "newRecord";
	}

}
