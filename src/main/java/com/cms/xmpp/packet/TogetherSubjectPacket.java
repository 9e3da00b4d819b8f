/*
 * IQ packet type for the mos:iq:togetherthread namespace, carrying ForumSubjectsInfo items through
 * inherited BaseIQ behaviour, unchanged.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSubjectsInfo;

public class TogetherSubjectPacket extends BaseIQ<ForumSubjectsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:togetherthread";
	
	public TogetherSubjectPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
