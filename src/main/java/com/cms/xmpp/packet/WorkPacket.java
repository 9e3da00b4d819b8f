/*
 * IQ packet type for the mos:iq:work namespace, carrying WorksInfo items.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.WorksInfo;

import java.util.List;

public class WorkPacket extends BaseIQ<WorksInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:work";
	
	public WorkPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
	
	@Override
	public List<WorksInfo> getItems() {
		// Hands back the inherited items reference directly rather than a copy.
		return items;
	}
}
