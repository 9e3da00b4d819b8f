/*
 * Sends a single system message id in the "mos:iq:seafriends" namespace as the delsystemmessageid
 * attribute of an empty query element.
 */
package com.cms.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;

public class DeleteNewFriendPacket extends IQ {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:seafriends";
	public static final String DELETENEWFRIEND_DELSYSTEMMESSAGEID = "delsystemmessageid";

	private String delsystemmessageid;

	/**
	 * Stores the int as its decimal string. Before this is called the field is null, and
	 * String.format then writes the attribute value as "null".
	 */
	public void setDelsystemmessageid(int systemmessageid) {
		this.delsystemmessageid = String.valueOf(systemmessageid);
	}

	@Override
	public String getChildElementXML() {

		StringBuilder sb = new StringBuilder();

		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		sb.append(String.format(" %s=\"%s\"",
				DELETENEWFRIEND_DELSYSTEMMESSAGEID, delsystemmessageid));

		sb.append(">");
		sb.append(String.format("</%s>", ELEMENT_NAME));

		return sb.toString();
	}
}
