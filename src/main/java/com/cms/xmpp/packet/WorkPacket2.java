/*
 * IQ packet type for the mos:iq:statistic namespace, carrying WorksInfo2 items.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.WorksInfo2;

import java.util.List;

public class WorkPacket2 extends BaseIQ<WorksInfo2> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:statistic";
	
	public WorkPacket2() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
	
	@Override
	public List<WorksInfo2> getItems() {
		// Hands back the inherited items reference directly rather than a copy.
		return items;
	}
}
