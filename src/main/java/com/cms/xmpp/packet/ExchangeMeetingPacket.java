/*
 * Builds an IQ query in the mos:iq:exchangemeeting namespace with an optional pulltype attribute.
 * getAttributesXML returns either an empty string or the escaped pulltype attribute. That
 * attribute starts with a space so it can follow preceding text directly.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ExchangeMeetingsInfo;

public class ExchangeMeetingPacket extends BaseIQ<ExchangeMeetingsInfo> {

	public static final String NAME_SPACE = "mos:iq:exchangemeeting";
	public static final String ELEMENT_NAME = "query";

	public static final String ATTRIBUTE_pulltype = "pulltype";

	public ExchangeMeetingPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	private String pulltype;

	public String getPulltype() {
		return pulltype;
	}

	public void setPulltype(String pulltype) {
		this.pulltype = pulltype;
	}

	@Override
	public String getAttributesXML() {
		StringBuilder sb = new StringBuilder();
		// A null pulltype omits the attribute; a value such as a"b is written as
		// pulltype="a&quot;b".
		if (pulltype != null) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_pulltype, escapeXml(pulltype)));
		}
		return sb.toString();
	}

	private static String escapeXml(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
