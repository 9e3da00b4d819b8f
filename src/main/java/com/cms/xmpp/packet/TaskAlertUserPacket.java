/*
 * Binds TaskAlertUsersInfo items to an IQ query element in the mos:iq:taskalertuser namespace
 * through BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TaskAlertUsersInfo;

public class TaskAlertUserPacket extends BaseIQ<TaskAlertUsersInfo> {
    public static final String NAME_SPACE = "mos:iq:taskalertuser";
    public static final String ELEMENT_NAME = "query";

    public TaskAlertUserPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
