/*
 * Parses an item element into a tree. It reads the value attribute of the opening tag and the text
 * of child name and price elements, and parses nested item elements recursively into item. A state
 * field links each text event to the child element that opened it and is reset at every end tag.
 * clone returns a deep copy of the whole tree, and equals and hashCode compare the tree
 * recursively.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class Item extends ResponseMessageBase implements Serializable,
		Cloneable {

	private static final long serialVersionUID = -1313973284558453828L;
	private MessageStates mCurrentState = MessageStates.START_MSG;
	private String name = null;
	private String value = null;
	/**
	 * Stays null when no nested item appears, so getItem can return null rather than an empty
	 * list.
	 */
	private ArrayList<Item> item = null;
	private String price = null;

	@Override
	public Item clone() {
		Item i = new Item();
		if (name != null)
			i.setName(name);
		if (price != null)
			i.setPrice(price);
		if (value != null)
			i.setValue(value);
		if (item != null) {
			i.setItem(new ArrayList<Item>());
			for (Item it : item)
				i.getItem().add(it.clone());
			return i;
		} else return i;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	private void setName(String name) {
		this.name = name;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	private void setValue(String value) {
		this.value = value;
	}

	/**
	 * @param item
	 *            the item to set
	 */
	private void setItem(ArrayList<Item> item) {
		this.item = item;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((item == null) ? 0 : item.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((price == null) ? 0 : price.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Item other = (Item) obj;
		if (item == null) {
			if (other.item != null)
				return false;
		} else if (!item.equals(other.item))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (price == null) {
			if (other.price != null)
				return false;
		} else if (!price.equals(other.price))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		return true;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the price
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @param price
	 *            the price to set
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @return the item
	 */
	public ArrayList<Item> getItem() {
		return item;
	}

	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		boolean cont = true;
		// value is read only when the parser stands on an item tag. Called on any other element,
		// value stays null.
		if (parser.getName().equals("item")) {
			value = parser.getAttributeValue(getAttNum("value", parser));
			// name prints as null here, because it is read later from a child element.
			if (debug)
				parser.print(getTag() + "|" + "name=" + name + " value="
						+ value);
		}

		while (cont) {
			int eventType = parser.next();
			if (eventType == KXmlParser2.START_TAG) {
				// The nested item consumes events up to its own end tag, so this loop's end-tag
				// check matches only this item's closing tag.
				if (parser.getName().equals("item")) {
					if (item == null)
						item = new ArrayList<Item>();
					Item it = new Item();
					it.initialize(parser, debug);
					item.add(it);
				} else if (parser.getName().equals("name")) {
					mCurrentState = MessageStates.NAME;
				} else if (parser.getName().equals("price")) {
					mCurrentState = MessageStates.PRICE;
				} else continue;
			} else if (eventType == KXmlParser2.TEXT) {
				// Text is kept only between a name or price start tag and the next end tag, so
				// other text, such as whitespace, is ignored. If the same element repeats, the
				// last text wins.
				if (mCurrentState == MessageStates.NAME) name = parser.getText();
				else if (mCurrentState == MessageStates.PRICE) price = parser.getText();
				else continue;
			} else if (eventType == KXmlParser2.END_TAG){
				// The state is reset before the tag check, so text that follows any closing tag is
				// dropped.
				mCurrentState = MessageStates.START_MSG;
				if (parser.getName().equals(getTag()))	cont = false;
				else continue;
			} else if (eventType == KXmlParser2.END_DOCUMENT) {
				// Input that ends before the item closing tag stops parsing with an exception.
				throw new XmlPullParserException(getTag() + " is not closed");
			} else continue;



		}

		return this;
	}

	@Override
	public String getTag() {
		return "item";
	}

	/**
	 * The MessageStates class implements a type safe enumeration of the message
	 * states.
	 */
	private static class MessageStates extends TypeSafeEnum {
		private static final long serialVersionUID = 4083159245665280731L;

		public MessageStates(String name) {
			super(name, MessageStates.class);
		}

		public static MessageStates START_MSG = new MessageStates("START_MSG");
		public static MessageStates NAME = new MessageStates("NAME");
		public static MessageStates PRICE = new MessageStates("PRICE");
		public static MessageStates END_MSG = new MessageStates("END_MSG");
	}

}
