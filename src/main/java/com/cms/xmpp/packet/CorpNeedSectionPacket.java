/*
 * Binds forum section items to a query in the mos:iq:ganji namespace; all XML building is
 * inherited from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSectionsInfo;

public class CorpNeedSectionPacket extends BaseIQ<ForumSectionsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:ganji";

	public CorpNeedSectionPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
