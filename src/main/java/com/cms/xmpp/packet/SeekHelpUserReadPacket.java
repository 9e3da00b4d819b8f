/*
 * Binds SeekHelpUserReadInfo items to an IQ query element in the mos:iq:askhelpread namespace
 * through BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeekHelpUserReadInfo;

public class SeekHelpUserReadPacket extends BaseIQ<SeekHelpUserReadInfo> {
    public static final String NAME_SPACE = "mos:iq:askhelpread";
    public static final String ELEMENT_NAME = "query";

    public SeekHelpUserReadPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
