/*
 * Binds TaskAttachmentsInfo items to an IQ query element in the mos:iq:taskatt namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TaskAttachmentsInfo;

public class TaskAttachmentPacket extends BaseIQ<TaskAttachmentsInfo> {
    public static final String NAME_SPACE = "mos:iq:taskatt";
    public static final String ELEMENT_NAME = "query";

    public TaskAttachmentPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
