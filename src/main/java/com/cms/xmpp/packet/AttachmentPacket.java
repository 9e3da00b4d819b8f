package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AttachmentsInfo;

/**
 * Serialized by BaseIQ as a query in this namespace wrapping each added item.
 */
public class AttachmentPacket extends BaseIQ<AttachmentsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:attachment";



    public AttachmentPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
