/*
 * Binds SignsInfo items to an IQ query element in the mos:iq:pushcard namespace through BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SignsInfo;

public class SignPacket extends BaseIQ<SignsInfo> {
    public static final String NAME_SPACE = "mos:iq:pushcard";
    public static final String ELEMENT_NAME = "query";

    /**
     * Both arguments are ignored; the packet always uses this class's own element name and
     * namespace.
     */
    protected SignPacket(String elementName, String namespace) {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    public SignPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
