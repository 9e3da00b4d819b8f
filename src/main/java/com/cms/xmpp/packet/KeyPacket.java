/*
 * Query IQ in the mos:iq:token namespace carrying KeyInfo items, with no overrides of BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.KeyInfo;

public class KeyPacket extends BaseIQ<KeyInfo>{
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:token";

    public KeyPacket(){
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
