/*
 * Query IQ in the mos:iq:invitemember namespace carrying InviteMemberInfo items, with no overrides
 * of BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.InviteMemberInfo;

/**
 * 添加群成员，入群验证
 */
public class InviteMemberPacket extends BaseIQ<InviteMemberInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:invitemember";

    public InviteMemberPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
