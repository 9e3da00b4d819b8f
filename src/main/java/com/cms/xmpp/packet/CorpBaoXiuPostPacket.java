/*
 * Defines a query packet in the mos:iq:repairpost namespace for ForumPostsInfo items, setting only
 * its element name and namespace.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumPostsInfo;

public class CorpBaoXiuPostPacket extends BaseIQ<ForumPostsInfo>{

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:repairpost";
	
	public CorpBaoXiuPostPacket(){
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
