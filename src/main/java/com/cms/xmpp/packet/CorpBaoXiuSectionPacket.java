/*
 * Defines a query packet in the mos:iq:repaire namespace for ForumSectionsInfo items, setting only
 * its element name and namespace.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.ForumSectionsInfo;

public class CorpBaoXiuSectionPacket extends BaseIQ<ForumSectionsInfo>{

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:repaire";
	
	public CorpBaoXiuSectionPacket(){
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
