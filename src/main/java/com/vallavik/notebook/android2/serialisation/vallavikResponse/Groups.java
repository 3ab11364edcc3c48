/*
 * Top-level list of groups parsed from a groups element, plus an optional deleteGroups section
 * read by DeleteMultiple. initialize loops over parser events, builds a Group for each group start
 * tag and stops at the groups closing tag. getGroup and add both scan the list linearly by id.
 * getOnlyRoot derives a copy that keeps only each group's id and name.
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

public class Groups extends ResponseMessageBase implements Serializable {

	private static final long serialVersionUID = 2252594275849980555L;
	private MessageStates mCurrentState = MessageStates.START_MSG;
	private ArrayList<Group> groups = new ArrayList<Group>();
	/**
	 * Null unless a deleteGroups element was parsed. It plays no part in equals or hashCode.
	 */
	private DeleteMultiple deleteGroups;

	/**
	 * @return the groups
	 */
	public ArrayList<Group> getGroups() {
		return groups;
	}

	/**
	 * @return the deleteGroups
	 */
	public DeleteMultiple getDeleteGroups() {
		return deleteGroups;
	}

	/**
	 * @param deleteGroups
	 *            the deleteGroups to set
	 */
	public void setDeleteGroups(DeleteMultiple deleteGroups) {
		this.deleteGroups = deleteGroups;
	}

	/**
	 * Returns the first group whose id matches, or null when none does.
	 */
	public Group getGroup(String id) {
		for (int i = 0; i < groups.size(); i++)
			if (groups.get(i).getId().equals(id))
				return groups.get(i);
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((groups == null) ? 0 : groups.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof, unlike Group's getClass check, so an instance of a subclass with equal
		// groups also compares equal.
		if (!(obj instanceof Groups))
			return false;
		Groups other = (Groups) obj;
		if (groups == null) {
			if (other.groups != null)
				return false;
		} else if (!groups.equals(other.groups))
			return false;
		return true;
	}

	/**
	 * Unlike Group.add, a replacement keeps its position: [a, b, c] plus a new b gives [a, b', c].
	 */
	public void add(Group gr) {
		boolean replace = false;
		for (int i = 0; i < groups.size(); i++) {
			Group child = groups.get(i);
			if (child.getId().equals(gr.getId())) {
				groups.set(i, gr);
				replace = true;
				break;
			}
		}
		if (!replace) {
			groups.add(gr);
		}
	}

	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {

		if (debug)
			parser.print(getTag() + "|" + "start");

		while (mCurrentState != MessageStates.END_MSG) {
			int eventType = parser.next();
			String localName = parser.getName();
			if (eventType == KXmlParser2.START_TAG) {
				// A failure while parsing one child is caught, printed and skipped, so the loop
				// moves on to the next event instead of aborting. A group that was already added
				// before the failure stays in the list.
				try {
					if (localName.equals("group")) {
						Group group = new Group();
						group.initialize(parser, debug);
						groups.add(group);
						// The group is passed to the parser's frame only after it has been stored
						// in groups.
						parser.getFrame().put(null, group, true);
					} else if (localName.equals("deleteGroups")) {
						deleteGroups = new DeleteMultiple("deleteGroups");
						deleteGroups.initialize(parser, debug);
					} else continue;
				} catch (Exception e) {
					parser.print(e.getLocalizedMessage());
					e.printStackTrace();
					continue;
				}
			} else if (eventType == KXmlParser2.END_TAG) {
				// Nested group elements consume their own end tags, so only the groups closing tag
				// matches here.
				if (localName.equals(getTag()))	mCurrentState = MessageStates.END_MSG;
				else continue;
			} else if (eventType == KXmlParser2.END_DOCUMENT) {
				throw new XmlPullParserException(getTag() + " is not closed");
			} else continue;

		}
		return this;
	}

	@Override
	public String getTag() {
		return "groups";
	}

	private static class MessageStates extends TypeSafeEnum {
		private static final long serialVersionUID = -6750076563160074793L;

		public MessageStates(String name) {
			super(name, MessageStates.class);
		}

		public static MessageStates START_MSG = new MessageStates("START_MSG");

		public static MessageStates END_MSG = new MessageStates("END_MSG");
	}

	/**
	 * Each Group is copied through noContent, so children, sort and type are dropped, and
	 * deleteGroups is not carried over.
	 */
	public Groups getOnlyRoot() {
		Groups grs= new Groups();
		for(Group gr:groups)grs.getGroups().add(gr.noContent());
		return grs;
	}
}
