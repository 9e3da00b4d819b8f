/*
 * Binds SeekHelpTagsInfo items to an IQ query element in the mos:iq:askhelptag namespace through
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeekHelpTagsInfo;

public class SeekHelpTagPacket extends BaseIQ<SeekHelpTagsInfo> {
    public static final String NAME_SPACE = "mos:iq:askhelptag";
    public static final String ELEMENT_NAME = "query";

    public SeekHelpTagPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
