/*
 * Query IQ in the mos:iq:learntype namespace carrying LearnTypesInfo items, with no overrides of
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.LearnTypesInfo;

public class LearnTypePacket extends BaseIQ<LearnTypesInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:learntype";

    public LearnTypePacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
