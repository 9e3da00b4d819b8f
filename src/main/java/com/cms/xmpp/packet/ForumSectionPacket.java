/*
 * Declares an IQ query in the mos:iq:forum namespace, typed on ForumSectionsInfo; it inherits all
 * serialization from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSectionsInfo;

public class ForumSectionPacket extends BaseIQ<ForumSectionsInfo> {

	public static final String NAME_SPACE = "mos:iq:forum";
	public static final String ELEMENT_NAME = "query";

	public ForumSectionPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
