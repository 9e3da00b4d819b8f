/*
 * Query IQ in the mos:iq:conference namespace carrying MeetingListInfo items, with no overrides of
 * BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.MeetingListInfo;

public class MeetingPacket extends BaseIQ<MeetingListInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:conference";

    public MeetingPacket(){
        super(ELEMENT_NAME, NAME_SPACE);
    }

}
