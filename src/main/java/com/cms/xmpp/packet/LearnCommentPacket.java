/*
 * Query IQ in the mos:iq:learncomment namespace carrying LearnCommentsInfo items, with no
 * overrides of BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.LearnCommentsInfo;

public class LearnCommentPacket extends BaseIQ<LearnCommentsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:learncomment";
    public LearnCommentPacket(){
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
