/*
 * Defines a query packet in the mos:iq:repairgroup namespace for ForumGroupsInfo items, setting
 * only its element name and namespace.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumGroupsInfo;

public class CorpBaoXiuGroupPacket extends BaseIQ<ForumGroupsInfo>{

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:repairgroup";
	
	public CorpBaoXiuGroupPacket(){
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
