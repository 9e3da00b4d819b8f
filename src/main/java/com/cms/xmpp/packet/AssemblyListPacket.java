/*
 * Query IQ in the procedure namespace, the same one AssemblyPacket uses, carrying AssemblyListInfo
 * items serialized by BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AssemblyListInfo;

public class AssemblyListPacket extends BaseIQ<AssemblyListInfo> {

    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:procedure";

    public AssemblyListPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
