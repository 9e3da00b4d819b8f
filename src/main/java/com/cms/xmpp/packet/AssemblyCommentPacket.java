/*
 * Query IQ in the procedure comment namespace; BaseIQ serializes each added AssemblyCommentsInfo
 * item, with no attributes.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.AssemblyCommentsInfo;

public class AssemblyCommentPacket extends BaseIQ<AssemblyCommentsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:procedurecomment";

    public AssemblyCommentPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }
}
