/*
 * Defines a query packet in the mos:iq:repaircomment namespace for ForumCommentsInfo items,
 * setting only its element name and namespace.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumCommentsInfo;

public class CorpBaoXiuCommentPacket extends BaseIQ<ForumCommentsInfo>{

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:repaircomment";
	
	public CorpBaoXiuCommentPacket(){
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
