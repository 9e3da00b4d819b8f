/*
 * Query IQ in the procedure namespace whose body is the AssemblyInfo items that BaseIQ writes in
 * insertion order.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AssemblyInfo;

public class AssemblyPacket extends BaseIQ<AssemblyInfo> {

    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:procedure";

    public AssemblyPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
