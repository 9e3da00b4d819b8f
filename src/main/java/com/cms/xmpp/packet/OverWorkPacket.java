/*
 * Query IQ in the mos:iq:overwork namespace carrying OverWorkInfo items, exposing the inherited
 * list through a List-typed getter.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.OverWorkInfo;

import java.util.List;

/**
 * 加班 IQ packet
 */
public class OverWorkPacket extends BaseIQ<OverWorkInfo> {

    public static final String NAME_SPACE = "mos:iq:overwork";
    public static final String ELEMENT_NAME = "query";

    public OverWorkPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    @Override
    public List<OverWorkInfo> getItems() {
        // Returns the inherited items field itself, so changes a caller makes to the result also
        // change what the packet holds.
        return items;
    }
}
