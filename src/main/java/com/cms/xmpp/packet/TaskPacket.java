/*
 * Binds TasksInfo items to an IQ query element in the mos:iq:task namespace through BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TasksInfo;

public class TaskPacket extends BaseIQ<TasksInfo> {
    public static final String NAME_SPACE = "mos:iq:task";
    public static final String ELEMENT_NAME = "query";

    public TaskPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
