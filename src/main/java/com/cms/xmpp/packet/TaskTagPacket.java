/*
 * IQ packet type for the mos:iq:tasktag namespace, carrying TaskTagsInfo items through inherited
 * BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TaskTagsInfo;

public class TaskTagPacket extends BaseIQ<TaskTagsInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:tasktag";

	public TaskTagPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
