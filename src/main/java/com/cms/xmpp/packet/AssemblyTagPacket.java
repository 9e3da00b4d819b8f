package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AssemblyTagsInfo;

/**
 * Serialized by BaseIQ as a query in this namespace wrapping each added item.
 */
public class AssemblyTagPacket extends BaseIQ<AssemblyTagsInfo> {

    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:proceduretag";

    public AssemblyTagPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
