/*
 * Builds a query in the mos:iq:subjecuser namespace over ConsultUser items, always adding a mod
 * attribute that defaults to "2".
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ConsultUser;

import org.jivesoftware.smack.util.StringUtils;

public class ConsultUserPacket  extends BaseIQ<ConsultUser> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:subjecuser";

	public static final String ATTRIBUTE_MOD= "mod";

	public ConsultUserPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
	public String mod="2";

	public String getAttributesXML() {
		StringBuffer sb = new StringBuffer();
		// The mod attribute is written unconditionally, with no null or empty check, unlike the
		// if-guarded attributes elsewhere.
		sb.append(" " + ATTRIBUTE_MOD + "=\"" + StringUtils.escapeForXML(mod) + "\"");
		return sb.toString();
	}
}
