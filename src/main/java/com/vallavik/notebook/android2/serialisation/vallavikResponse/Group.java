/*
 * Models one node of a tree of groups and operators read from XML. initialize reads the node's
 * attributes from the current start tag. It then walks the parser and hands each nested operator
 * or group element to a new GroupOp or Group, which consumes events up to its own end tag, and it
 * stops at this node's closing tag. Children are kept twice: content keeps their order, and
 * mcontent maps each id to its child for get. add keeps the two collections in step.
 */
package com.vallavik.notebook.android2.serialisation.vallavikResponse;

import com.vallavik.notebook.android2.serialisation.cybReqResp.ParseException;
import com.vallavik.notebook.android2.serialisation.cybReqResp.ResponseMessageBase;
import com.vallavik.notebook.android2.serialisation.cybReqResp.TypeSafeEnum;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.kxml2.io.KXmlParser2;
import org.xmlpull.v1.XmlPullParserException;

public class Group extends GroupOrOp implements Serializable {

	private static final long serialVersionUID = 4762939986454654784L;
	/**
	 * Starts at START_MSG and is only ever moved to END_MSG, so one instance parses one element.
	 */
	private MessageStates mCurrentState = MessageStates.START_MSG;
	/**
	 * Values stored in type: 1 when the type attribute is "root", 2 for any other value.
	 */
	public final int ROOT = 1;
	public final int CHILD = 2;

	private Integer sort;

	public ArrayList<GroupOrOp> getContent() {
		return content;
	}

	public void setContent(ArrayList<GroupOrOp> content) {
		this.content = content;
	}

	private int type;

	public Integer getSort() {
		return sort;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getId() {
		return groupId;
	}

	/**
	 * Closing tag name that initialize waits for. The String constructor can set a different name,
	 * but nested children are still recognised only as "group" or "operator".
	 */
	private String tag = "group";
	private String name = null;
	private String groupId = null;
	private ArrayList<GroupOrOp> content = new ArrayList<GroupOrOp>();

	public Group() {
	}

	public Group(String tag) {
		this();
		this.tag = tag;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((content == null) ? 0 : content.hashCode());
		result = prime * result
				+ ((groupId == null) ? 0 : groupId.hashCode());
		result = prime * result
				+ ((mcontent == null) ? 0 : mcontent.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((sort == null) ? 0 : sort.hashCode());
		result = prime * result + type;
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
		Group other = (Group) obj;
		if (content == null) {
			if (other.content != null)
				return false;
		} else if (!content.equals(other.content))
			return false;
		if (groupId == null) {
			if (other.groupId != null)
				return false;
		} else if (!groupId.equals(other.groupId))
			return false;
		if (mcontent == null) {
			if (other.mcontent != null)
				return false;
		} else if (!mcontent.equals(other.mcontent))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (sort == null) {
			if (other.sort != null)
				return false;
		} else if (!sort.equals(other.sort))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Id index over the same children as content. If two children share an id, content holds both
	 * but this map keeps only the one added last.
	 */
	private HashMap<String, GroupOrOp> mcontent = new HashMap<String, GroupOrOp>();

	@Override
	public ResponseMessageBase initialize(KXmlParser2 parser, boolean debug)
			throws XmlPullParserException, IOException, ParseException {
		if (debug)
			parser.print(getTag() + "|" + "start");

		name = parser.getAttributeValue(getAttNum("name", parser));
		groupId = parser.getAttributeValue(getAttNum("groupId", parser));
		// sort is optional, but a present, non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		if (containsAtt("sort", parser))
			sort = Integer.parseInt(parser
					.getAttributeValue(getAttNum("sort", parser)));
		// Any value other than exactly "root", including a different letter case, gives CHILD.
		type = parser.getAttributeValue(getAttNum("type", parser)).equals("root") ? ROOT
				: CHILD;
		if (debug)
			parser.print(getTag() + "|" + "name=" + name + " groupId=" + groupId);

		while (mCurrentState != MessageStates.END_MSG) {
			int eventType = parser.next();
			String localName;

			if (eventType == KXmlParser2.START_TAG) {
				localName = parser.getName();
				if (localName.equals("operator")) {
					GroupOp op = new GroupOp();
					op.initialize(parser, debug);
					content.add(op);
					mcontent.put(op.getId(), op);
				} else if (localName.equals("group")) {
					Group group = new Group();
					group.initialize(parser, debug);
					content.add(group);
					mcontent.put(group.getId(), group);
				}
			} else if (eventType == KXmlParser2.END_TAG) {
				localName = parser.getName();

				if (localName.equals(getTag()))
					mCurrentState = MessageStates.END_MSG;
			} else if (eventType == KXmlParser2.END_DOCUMENT) {
				throw new XmlPullParserException(getTag() + " is not closed");
			}

		}
		return this;
	}

	@Override
	public String getTag() {
		return tag;
	}

	/**
	 * An existing id is replaced by removing the old child and appending the new one, so it moves
	 * to the end: content [a, b, c] plus a new b gives [a, c, b]. The loop breaks right after the
	 * removal, so the list is not iterated again after it changes.
	 */
	public void add(GroupOrOp groo) {
		boolean replace = false;
		for (GroupOrOp child : content) {
			if (child.getId().equals(groo.getId())) {
				content.remove(child);
				content.add(groo);
				mcontent.put(groo.getId(), groo);
				replace = true;
				break;
			}
		}
		if (!replace) {
			content.add(groo);
			mcontent.put(groo.getId(), groo);
		}
	}

	public GroupOrOp get(String id) {
		return mcontent.get(id);
	}

	private static class MessageStates extends TypeSafeEnum {
		private static final long serialVersionUID = 3461049537618065948L;

		public MessageStates(String name) {
			super(name, MessageStates.class);
		}

		public static MessageStates START_MSG = new MessageStates("START_MSG");

		public static MessageStates END_MSG = new MessageStates("END_MSG");
	}

	/**
	 * Copy with only groupId and name. sort, children and tag keep their defaults, and type stays
	 * 0, which matches neither ROOT nor CHILD.
	 */
	public Group noContent() {
		Group g = new Group();
		g.setGroupId(groupId);
		g.setName(name);
		return g;
	}
}
