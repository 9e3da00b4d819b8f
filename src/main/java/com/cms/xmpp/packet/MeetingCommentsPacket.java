/*
 * Query IQ in the mos:iq:conferencecomment namespace carrying MeetingCommentsInfo items, with no
 * overrides of BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.MeetingCommentsInfo;

public class MeetingCommentsPacket extends BaseIQ<MeetingCommentsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:conferencecomment";

    public MeetingCommentsPacket(){
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
