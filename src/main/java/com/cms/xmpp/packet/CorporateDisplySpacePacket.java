/*
 * Serialises the enterprise space query in the mos:iq:enterprise namespace, with the display
 * spaces model as its only child when that model is set.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CorporateDisplySpacesInfo;

import org.jivesoftware.smack.packet.IQ;

/** 企业空间 */
public class CorporateDisplySpacePacket extends IQ {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:enterprise";
	public CorporateDisplySpacesInfo displySpacesInfo;

	public CorporateDisplySpacePacket() {
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		// With no model set, the query self-closes and carries nothing but its namespace.
		if (displySpacesInfo != null) {
			buf.append(">");
			buf.append(displySpacesInfo.toXML());
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}

}
