/*
 * Binds ServerTimeInfo items to an IQ query element in the mos:iq:servertime namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ServerTimeInfo;

public class ServerTimePacket extends BaseIQ<ServerTimeInfo> {
    public static final String NAME_SPACE = "mos:iq:servertime";
    public static final String ELEMENT_NAME = "query";

    public ServerTimePacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
