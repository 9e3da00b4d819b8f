/*
 * Builds an IQ query in the mos:iq:exchangemeetingcomment namespace whose mod attribute is derived
 * from the module id given to the constructor.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SubjectCommentsInfo;

public class ExchangemeetingCommentsPacket extends
		BaseIQ<SubjectCommentsInfo> {

	public static final String NAME_SPACE = "mos:iq:exchangemeetingcomment";
	public static final String ELEMENT_NAME = "query";

	public static final String ATTRIBUTE_MOD = "mod";

	private int mod;

	public int getMod() {
		return mod;
	}

	public void setMod(int mod) {
		this.mod = mod;
	}

	@Override
	public String getAttributesXML() {
		StringBuilder sb = new StringBuilder();
		if (mod != 0) {
			sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_MOD, mod));
		}
		return sb.toString();
	}
	

	public ExchangemeetingCommentsPacket(int moduleid) {
		super(ELEMENT_NAME, NAME_SPACE);
		
		// Module 29 maps to mod 1 and module 35 to mod 2. Any other id leaves mod at 0, so
		// getAttributesXML writes nothing.
		if (moduleid == 29) {
			setMod(1);
		} else if (moduleid == 35) {
			setMod(2);
		}
	}

}
