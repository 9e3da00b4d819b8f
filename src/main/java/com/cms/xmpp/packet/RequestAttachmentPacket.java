/*
 * Binds the query element and the requestatt namespace to BaseIQ for RequestAttachmentsInfo items;
 * it overrides nothing, so all serialisation is inherited.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RequestAttachmentsInfo;

/**@com.cms.xmpp.packet.RequestAttachmentPacket
 * 作用: 对应的xml字段解析，xmpp 
 */
public class RequestAttachmentPacket extends
		BaseIQ<RequestAttachmentsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:requestatt";

	public RequestAttachmentPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
