/*
 * Binds the query element and the request namespace to BaseIQ for RequestsInfo items, adding no
 * fields or XML.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RequestsInfo;

/**@com.cms.xmpp.packet.RequestPacket
 * 作用: 服务器协议，对应的xml字段解析，xmpp
 */
public class RequestPacket extends BaseIQ<RequestsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:request";

	public RequestPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
