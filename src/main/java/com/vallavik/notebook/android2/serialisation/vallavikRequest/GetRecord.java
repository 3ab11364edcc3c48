/*
 * Writes a getRecord request in one of three shapes chosen by the type field: empty, with a
 * recordId child, or with a variant2 child that holds a flag attribute and an optional hash.
 * Setters only store values, and finalize reads type to decide which other fields are used, so
 * fields that do not match the current type are not written.
 */
package com.vallavik.notebook.android2.serialisation.vallavikRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class GetRecord extends OtherFunctionsVar {
	private HashMidType hash;
	private String recordId;
	
	private Type type;
	
	private boolean ONNC;
	
	/**
	 * These defaults make a fresh instance serialise as a bare getRecord element with the flag
	 * false.
	 */
	public GetRecord(){
		type = Type.EMPTY;
		ONNC = false;
	}

	public boolean isONNC() {
		return ONNC;
	}

	public void setONNC(boolean oNNC) {
		ONNC = oNNC;
	}

	public HashMidType getHash() {
		return hash;
	}

	public void setHash(HashMidType hash) {
		this.hash = hash;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;		
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	@Override
	public void finalize(XmlSerializer ser, String namespaceprefix)
			throws IllegalArgumentException, IllegalStateException, IOException {
		ser.startTag(namespaceprefix, this.getTag());
		
		// EMPTY matches neither branch and leaves the element with no children.
		if (type == Type.RECORD){
			ser.startTag(namespaceprefix, "recordId")
			.text((recordId == null) ? "" : recordId)
			.endTag(namespaceprefix, "recordId");			
		}
		else if (type == Type.VARIANT2){
		
			// The boolean is written as the text "true" or "false", even when no hash follows.
			ser.startTag(namespaceprefix, "variant2")
				.attribute(namespaceprefix, "onlyNameNumberColors", Boolean.toString(ONNC));		
			
				// The hash object writes itself as a child tagged hash, and a null hash leaves
				// variant2 with just its attribute.
				if (hash != null)
					hash.finalize(ser, namespaceprefix, "hash");
			
			ser.endTag(namespaceprefix, "variant2");								
		}				




		ser.endTag(namespaceprefix, this.getTag());
	}

	@Override
	public String getTag() {
		return "getRecord";
	}
	
	public static enum Type{
		EMPTY,RECORD,VARIANT2
	}

}
