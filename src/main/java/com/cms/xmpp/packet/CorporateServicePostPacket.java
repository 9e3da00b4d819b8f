/*
 * Binds forum post items to a query in the mos:iq:servicepost namespace; all XML building is
 * inherited from BaseIQ.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumPostsInfo;

public class CorporateServicePostPacket extends BaseIQ<ForumPostsInfo> {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:servicepost";

	public CorporateServicePostPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
