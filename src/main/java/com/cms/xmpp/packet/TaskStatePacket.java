/*
 * IQ packet type for the mos:iq:taskstate namespace, carrying TaskStateInfo items through
 * inherited BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TaskStateInfo;

public class TaskStatePacket extends BaseIQ<TaskStateInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:taskstate";

	public TaskStatePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
