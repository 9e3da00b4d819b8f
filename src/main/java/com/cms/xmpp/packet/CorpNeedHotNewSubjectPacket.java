/*
 * Binds hot and new forum subject items to a query in the mos:iq:ganjithreadnew namespace;
 * serialisation comes from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;

public class CorpNeedHotNewSubjectPacket extends BaseIQ<ForumHotNewSubjectsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:ganjithreadnew";

	public CorpNeedHotNewSubjectPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
