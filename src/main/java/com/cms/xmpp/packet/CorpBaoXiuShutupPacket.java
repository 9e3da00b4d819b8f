/*
 * Defines a query packet in the mos:iq:repairshutup namespace for ForumShutupsInfo items, setting
 * only its element name and namespace.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumShutupsInfo;

public class CorpBaoXiuShutupPacket extends BaseIQ<ForumShutupsInfo>{

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:repairshutup";
	
	public CorpBaoXiuShutupPacket(){
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
