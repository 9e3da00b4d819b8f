/*
 * Represents one tag attached to a request and renders it as a self-closing requesttag element.
 * Its attributes are id, userid, requestid, tagid, name and client, each written only when above
 * zero or, for name, when not null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 请示标签信息对象
 */
public class RequestTagInfo extends BaseModel {
	public static final String ELEMENT_NAME = "requesttag";

	public static final String ATTRIBUTE_ID = "id";

	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_REQUESTID = "requestid";
	public static final String ATTRIBUTE_TAGID = "tagid";
	public static final String ATTRIBUTE_NAME = "name";
	public static final String ATTRIBUTE_CLIENT = "client";

	/**
	 * An unset id stays 0 and is then left out of the element.
	 */
	private int id;
	private int userid;
	private long requestid;
	private int tagid;
	private String name;
	/**
	 * Defaults to 3, so client is written unless set to zero or below.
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

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}

	public int getTagId() {
		return tagid;
	}

	public void setTagId(int tagid) {
		this.tagid = tagid;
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

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (id > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		if (requestid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REQUESTID, requestid);
		if (tagid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TAGID, tagid);
		if (name != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME, name);
		if (client > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);

		// The element never has children; for example, with only tagid 5 set, the output holds the
		// tagid and client attributes and then />.
		sb.append("/>");

		return sb.toString();
	}

}
