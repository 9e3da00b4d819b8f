package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.MeetingTagsInfo;

public class MeetingTagPacket extends BaseIQ<MeetingTagsInfo> {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:conferencetag";

	/**
	 * No overrides, so serialization is inherited from BaseIQ unchanged.
	 */
	public MeetingTagPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
