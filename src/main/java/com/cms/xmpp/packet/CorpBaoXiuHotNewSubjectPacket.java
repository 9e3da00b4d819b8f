/*
 * Defines a query packet in the mos:iq:repairthreadnew namespace for ForumHotNewSubjectsInfo
 * items, setting only its element name and namespace.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumHotNewSubjectsInfo;

public class CorpBaoXiuHotNewSubjectPacket extends BaseIQ<ForumHotNewSubjectsInfo>{

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:repairthreadnew";
	
	public CorpBaoXiuHotNewSubjectPacket(){
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
