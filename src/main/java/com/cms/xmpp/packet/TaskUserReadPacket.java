/*
 * IQ packet type for the mos:iq:taskuserread namespace, carrying TaskUserReadInfo items through
 * inherited BaseIQ behaviour.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.TaskUserReadInfo;

public class TaskUserReadPacket extends BaseIQ<TaskUserReadInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:taskuserread";

	public TaskUserReadPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}
}
