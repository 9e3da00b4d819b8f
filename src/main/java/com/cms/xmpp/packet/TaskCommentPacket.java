/*
 * Binds TaskCommentsInfo items to an IQ query element in the mos:iq:taskcomment namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TaskCommentsInfo;

public class TaskCommentPacket extends BaseIQ<TaskCommentsInfo> {
    public static final String NAME_SPACE = "mos:iq:taskcomment";
    public static final String ELEMENT_NAME = "query";

    public TaskCommentPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
