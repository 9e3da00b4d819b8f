package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * The server time (mos:iq:servertime); the query carries no item fields.
 */
public class ServerTimeInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "servertime";


	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		sb.append("/>");
		return sb.toString();
	}
}
