/*
 * Carries one tag attached to a meeting and writes it as a self-closing tag element. Only the
 * fields that are set become attributes: numbers above zero and strings that are not null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One tag on a meeting.
 */
public class MeetingTagInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "tag";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_CONFERENCEID = "conferenceid";
	public static final String ATTRIBUTE_TAGID = "tagid";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_CLIENT = "client";

	private int id;
	private int userId;
	/**
	 * Unlike the int ids next to it, the conference id is a long, and toXML passes it to
	 * GenerateSimpleXmlAttribute as a long.
	 */
	private long conferenceid;
	private int tagId;
	private String name;
	private int client;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getConferenceid() {
		return conferenceid;
	}

	public void setConferenceid(long conferenceid) {
		this.conferenceid = conferenceid;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	/**
	 * Writes the attributes in the order id, userid, conferenceid, tagid, name, client. For
	 * example, id 0, tagId 5 and name set give only the tagid and name attributes, and the element
	 * has no children.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if (userId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userId);
		if (conferenceid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONFERENCEID, conferenceid);
		if (tagId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TAGID, tagId);
		if (name != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME, name);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		sb.append("/>");
		return sb.toString();
	}
}
