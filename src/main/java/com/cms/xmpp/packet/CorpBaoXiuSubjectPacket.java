/*
 * Defines a query packet in the mos:iq:repairthread namespace for ForumSubjectsInfo items, setting
 * only its element name and namespace.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSubjectsInfo;

public class CorpBaoXiuSubjectPacket extends BaseIQ<ForumSubjectsInfo>{

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:repairthread";
	
	public CorpBaoXiuSubjectPacket(){
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
