/*
 * Binds the query element and the requeststate namespace to BaseIQ for RequestStateInfo items; it
 * overrides nothing, so serialisation is inherited.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RequestStateInfo;

/**@com.cms.xmpp.packet.RequestStatePacket
 * 作用: 对应的xml字段解析，xmpp
 */
public class RequestStatePacket extends BaseIQ<RequestStateInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:requeststate";

	public RequestStatePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
