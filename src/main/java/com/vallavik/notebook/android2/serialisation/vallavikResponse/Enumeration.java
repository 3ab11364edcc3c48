package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

/**
 * List of items parsed from an enumeration element, kept in document order. clone copies each Item
 * through Item.clone, so the copy shares no Item objects with this one.
 */
public class Enumeration extends ResponseMessageBase implements Serializable, Cloneable{
	private static final long serialVersionUID = 2675862891292246527L;
	private ArrayList<Item> enumeration = new ArrayList<Item>();
	
	@Override
	public Enumeration clone() {
		Enumeration en =new Enumeration();
		for(Item i : enumeration){
			en.getEnumeration().add(i.clone());
		}
		return en;
	}
	public Item get(int i) {
		return enumeration.get(i);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((enumeration == null) ? 0 : enumeration.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Enumeration))
			return false;
		Enumeration other = (Enumeration) obj;
		if (enumeration == null) {
			if (other.enumeration != null)
				return false;
		} else if (!enumeration.equals(other.enumeration))
			return false;
		return true;
	}

	public ArrayList<Item> getEnumeration() {
		return enumeration;
	}

	public int size() {
		return enumeration.size();
	}

	/**
	 * Reads events until the closing enumeration tag. Each item child is parsed by its own Item,
	 * which consumes up to and including its end tag.
	 */
	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		boolean cont = true;

		if (debug)
			parser.print(getTag() + "|" + "start");

		while (cont) {
			int eventType = parser.next();
			String localName = parser.getName();
			if (eventType == KXmlParser2.START_TAG) {

				if (localName.equals("item")) {
					// A failing item does not abort the enumeration. The exception is printed and
					// the loop goes on from wherever the parser stopped.
					try {
						Item it = new Item();
						it.initialize(parser, debug);
						enumeration.add(it);
						continue;
					} catch (Exception e) {
						parser.print(e.getLocalizedMessage());
						e.printStackTrace();
						continue;
					}
				}else 
					continue;

			} else if (eventType == KXmlParser2.END_TAG) {
				if (localName.equals(getTag()))	cont = false;
				else continue;
			} else if (eventType == KXmlParser2.END_DOCUMENT) {
				// Running out of input before the closing tag is an error.
				throw new XmlPullParserException(getTag() + " is not closed");
			} else {
				continue;
			}
		}

		return this;
	}

	@Override
	public String getTag() {
		return "enumeration";
	}

}
