/*
 * Holds one user's online state and writes it as a self-closing online element with uid and status
 * attributes.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * Online state of one user, as the mos:iq:onlines reply lists it.
 */
public class UserOnlineInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "online";
	public static final String ATTRIBUTE_UID = "uid";
	public static final String ATTRIBUTE_STATUS = "status";

	private int userId;
	private int status;
	private int client;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	/**
	 * Writes userId as uid and adds status, each only when above zero. For example, userId 42 with
	 * status 0 gives an online element carrying only uid.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (userId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UID, userId);
		if (status > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATUS, status);
		sb.append("/>");
		return sb.toString();
	}
}
