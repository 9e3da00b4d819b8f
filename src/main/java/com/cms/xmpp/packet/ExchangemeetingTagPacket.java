/*
 * Builds an IQ query in the mos:iq:exchangemeetingtag namespace with a mod attribute that callers
 * set through setMod.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ExchangemeetingTagsInfo;

public class ExchangemeetingTagPacket extends BaseIQ<ExchangemeetingTagsInfo> {

	public static final String NAME_SPACE = "mos:iq:exchangemeetingtag";
	public static final String ELEMENT_NAME = "query";

	public static final String ATTRIBUTE_MOD = "mod";

	private int mod;

	public int getMod() {
		return mod;
	}

	public void setMod(int mod) {
		this.mod = mod;
	}

	public ExchangemeetingTagPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getAttributesXML() {
		StringBuilder sb = new StringBuilder();
		// Any nonzero mod is written, negatives included; the default 0 omits the attribute.
		if (mod != 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_MOD, mod));
		}
		return sb.toString();
	}
}
