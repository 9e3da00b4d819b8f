/*
 * Binds SignCheckinInfos items to an IQ query element in the mos:iq:checkins namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SignCheckinInfos;

public class SignCheckInPacket extends BaseIQ<SignCheckinInfos> {
    public static final String NAME_SPACE = "mos:iq:checkins";
    public static final String ELEMENT_NAME = "query";

    /**
     * Both arguments are ignored; the packet is always registered with this class's own element
     * name and namespace.
     */
    protected SignCheckInPacket(String elementName, String namespace) {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    public SignCheckInPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
