/*
 * Binds hot and new forum subject items to a query in the mos:iq:servicethreadnew namespace;
 * serialisation is inherited from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;

public class CorporateServiceHotNewSubjectPacket extends BaseIQ<ForumHotNewSubjectsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:servicethreadnew";

	public CorporateServiceHotNewSubjectPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
