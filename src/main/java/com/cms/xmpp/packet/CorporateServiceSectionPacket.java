/*
 * Binds forum section items to a query in the mos:iq:service namespace; all XML building is
 * inherited from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSectionsInfo;

public class CorporateServiceSectionPacket extends BaseIQ<ForumSectionsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:service";

	public CorporateServiceSectionPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
