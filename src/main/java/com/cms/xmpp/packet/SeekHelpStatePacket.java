/*
 * Binds SeekHelpstateInfo items to an IQ query element in the mos:iq:askhelpstate namespace
 * through BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeekHelpstateInfo;

public class SeekHelpStatePacket extends BaseIQ<SeekHelpstateInfo> {
    public static final String NAME_SPACE = "mos:iq:askhelpstate";
    public static final String ELEMENT_NAME = "query";

    public SeekHelpStatePacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
