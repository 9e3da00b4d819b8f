/*
 * Binds SeekHelpReplyCommentsInfo items to an IQ query element in the mos:iq:askhelpinfocomment
 * namespace; this class builds no XML of its own and leaves that to BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.SeekHelpReplyCommentsInfo;

public class SeekHelpReplyCommentPacket extends BaseIQ<SeekHelpReplyCommentsInfo> {
    public static final String NAME_SPACE = "mos:iq:askhelpinfocomment";
    public static final String ELEMENT_NAME = "query";

    public SeekHelpReplyCommentPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
