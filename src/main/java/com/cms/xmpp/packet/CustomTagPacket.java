/*
 * Declares an IQ type for the "mos:iq:customtag" namespace, passing its element name and namespace
 * to the BaseIQ constructor and adding nothing else.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CustomTagsInfo;

public class CustomTagPacket extends BaseIQ<CustomTagsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:customtag";

    public CustomTagPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
