/*
 * Collects the field entries of a record's fields element into a list. initialize treats every
 * start tag it meets as a field and hands it to a new RecordField, which reads up to its closing
 * field tag. Results are appended until the closing fields tag arrives.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RecordFields extends ResponseMessageBase implements Serializable {
	private static final long serialVersionUID = 656771898492045111L;
	private ArrayList<RecordField> fields=new ArrayList<RecordField>();

	public ArrayList<RecordField> getFields() {
		return fields;
	}

	public void setFields(ArrayList<RecordField> fields) {
		this.fields = fields;
	}

	public RecordFields() {
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fields == null) ? 0 : fields.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof and compares only the list, element by element in order.
		if (!(obj instanceof RecordFields))
			return false;
		RecordFields other = (RecordFields) obj;
		if (fields == null) {
			if (other.fields != null)
				return false;
		} else if (!fields.equals(other.fields))
			return false;
		return true;
	}
	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		int eventType;
		boolean _continue=true;
		if (debug)
			parser.print(getTag() + "|" + "start");
		while (_continue) {
			eventType=parser.next();
			// Any start tag, whatever its name, is parsed as a RecordField; entries are appended
			// to the current list, so repeated calls accumulate fields.
			if (eventType==XmlPullParser.START_TAG){
				RecordField field=new RecordField();
				field.initialize(parser, debug);
				fields.add(field);
				
			}
			else if (eventType==XmlPullParser.END_TAG){
				// The closing fields tag ends the loop; a document that ends first raises
				// XmlPullParserException.
				if (parser.getName().equals("fields"))
					_continue=false;
			}
			else if (eventType==XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException(getTag() + " is not closed");
			
		}
		
		return this;
	}
	@Override
	public String getTag() {
		return "fields";
	}

}
