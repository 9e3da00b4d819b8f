/*
 * Declares an IQ query in the mos:iq:gathering namespace, typed on ForumSectionsInfo; it inherits
 * all serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSectionsInfo;

public class EveryDayJoinSectionPacket extends BaseIQ<ForumSectionsInfo> {

	public static final String NAME_SPACE = "mos:iq:gathering";
	public static final String ELEMENT_NAME = "query";

	public EveryDayJoinSectionPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
