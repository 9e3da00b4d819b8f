/*
 * IQ packet type for the mos:iq:taskclass namespace, carrying TaskTypeInfo items through inherited
 * BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TaskTypeInfo;

public class TaskTypePacket extends BaseIQ<TaskTypeInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:taskclass";

	public TaskTypePacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

}
