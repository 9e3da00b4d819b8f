package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AssemblyUserReadInfo;

/**
 * Serialized by BaseIQ as a query in this namespace wrapping each added item.
 */
public class AssemblyUserReadPacket  extends BaseIQ<AssemblyUserReadInfo> {

    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:procedureuserread";

    public AssemblyUserReadPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
