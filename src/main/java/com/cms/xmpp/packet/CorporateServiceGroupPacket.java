/*
 * Binds forum group items to a query in the mos:iq:servicegroup namespace; all XML building is
 * inherited from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumGroupsInfo;

public class CorporateServiceGroupPacket extends BaseIQ<ForumGroupsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:servicegroup";

	public CorporateServiceGroupPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
