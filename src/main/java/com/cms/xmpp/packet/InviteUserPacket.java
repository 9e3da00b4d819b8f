/*
 * Query IQ in the mos:iq:inviteuser namespace carrying InviteUsersInfo items, with no overrides of
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.InviteUsersInfo;

/**
 * 好友添加
 */
public class InviteUserPacket extends BaseIQ<InviteUsersInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:inviteuser";
    
    public InviteUserPacket(){
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
