/*
 * IQ packet type for the mos:iq:togetherthreadnew namespace, carrying ForumHotNewSubjectsInfo
 * items through inherited BaseIQ behaviour, with no overrides.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;

public class TogetherHotNewSubjectPacket extends BaseIQ<ForumHotNewSubjectsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:togetherthreadnew";
	
	public TogetherHotNewSubjectPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
