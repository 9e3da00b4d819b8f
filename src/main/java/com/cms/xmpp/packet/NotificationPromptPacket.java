/*
 * Query IQ in the push:iq:prompt namespace carrying NotificationPromptInfo items, with no
 * overrides of BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.NotificationPromptInfo;

/**
 * 通知提示 IQ packet
 */
public class NotificationPromptPacket extends BaseIQ<NotificationPromptInfo> {

    public static final String NAME_SPACE = "push:iq:prompt";
    public static final String ELEMENT_NAME = "query";
    public NotificationPromptPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

}
