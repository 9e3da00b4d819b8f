/*
 * Binds TaskMediasInfo items to an IQ query element in the mos:iq:taskmedia namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TaskMediasInfo;

public class TaskMediaPacket extends BaseIQ<TaskMediasInfo> {
    public static final String NAME_SPACE = "mos:iq:taskmedia";
    public static final String ELEMENT_NAME = "query";

    public TaskMediaPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
