/*
 * IQ packet type for the mos:iq:together namespace, carrying ForumSectionsInfo items through
 * inherited BaseIQ behaviour, with no overrides.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSectionsInfo;

public class TogetherSectionPacket extends BaseIQ<ForumSectionsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:together";
	
	public TogetherSectionPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
	
}
