/*
 * Binds SeekHelpsInfo items to an IQ query element in the mos:iq:askhelpinfo namespace by passing
 * both names to BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeekHelpsInfo;

public class SeekHelpPacket extends BaseIQ<SeekHelpsInfo> {
    public static final String NAME_SPACE = "mos:iq:askhelpinfo";
    public static final String ELEMENT_NAME = "query";

    public SeekHelpPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
