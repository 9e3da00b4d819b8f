/*
 * Represents one tag attached to an exchange meeting for a user and renders it as a self-closing
 * exchangemeetingtag element. Its attributes come from the fields through the inherited
 * GenerateSimpleXmlAttribute helper; ids are written only when above zero and name only when
 * non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class ExchangemeetingTagInfo extends BaseModel{
	
	public static final String ELEMENT_NAME = "exchangemeetingtag";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_SUBJECTID = "exchangemeetingid";
	public static final String ATTRIBUTE_TAGID= "tagid";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_CLIENT = "client";

	private int id;
	private int userid;
	/**
	 * Written as the exchangemeetingid attribute.
	 */
	private long subjectid;
	private int tagid;
	private String name;
	/**
	 * Defaults to 3, so client appears in the output unless it is set to 0 or below.
	 */
	private int client = 3;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userId) {
		this.userid = userId;
	}

	public long getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(long subjectid) {
		this.subjectid = subjectid;
	}

	public int getTagId() {
		return tagid;
	}

	public void setTagId(int tagId) {
		this.tagid = tagId;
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
	 * Order is id, userid, exchangemeetingid, tagid, name, client. For example, a fresh object
	 * with only setName("x") yields name and then client=3, because every other number is 0.
	 */
	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<%s", ELEMENT_NAME));
		if (id > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_ID, id);
		}
		if (userid > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_USERID,
					userid);
		}

		if (subjectid > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_SUBJECTID,
					subjectid);
		}
		if (tagid > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_TAGID, 
					tagid);
		}
		if (name != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_NAME, 
					name);
		}	
		if (client > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_CLIENT,
					client);
		}	
		xml.append("/>");
		return xml.toString();
	}

}
