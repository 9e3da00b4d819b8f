/*
 * Builds an IQ query in the mos:iq:exchangemeetingtype namespace with an optional mod attribute.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ExchangemeetingTypesInfo;

/**
 * 获取资讯活动类型
 */
public class ExchangemeetingTypePacket extends
		BaseIQ<ExchangemeetingTypesInfo> {

	public static final String NAME_SPACE = "mos:iq:exchangemeetingtype";
	public static final String ELEMENT_NAME = "query";

	public static final String ATT_mod = "mod";
	/**
	 * Public and assigned directly by callers; getAttributesXML writes it only when it is above 0.
	 */
	public int mod;

	public ExchangemeetingTypePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getAttributesXML() {
		StringBuilder sb = new StringBuilder();
		if (mod > 0) {
			sb.append(String.format(" %s=\"%s\"", ATT_mod, mod));
		}
		return sb.toString();
	}
	
}
