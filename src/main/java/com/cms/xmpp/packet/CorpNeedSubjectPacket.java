/*
 * Binds forum subject items to a query in the mos:iq:ganjithread namespace; all XML building is
 * inherited from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSubjectsInfo;

public class CorpNeedSubjectPacket extends BaseIQ<ForumSubjectsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:ganjithread";

	public CorpNeedSubjectPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
