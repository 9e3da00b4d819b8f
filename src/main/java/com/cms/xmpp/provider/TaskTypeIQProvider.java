/*
 * Supplies the BaseIQProvider hooks for task types: fresh TaskTypePacket and TaskTypeInfo
 * instances, and a mapping of the id and name attributes onto each type.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TaskTypePacket;
import com.cms.xmpp.packet.model.TaskTypeInfo;

public class TaskTypeIQProvider extends BaseIQProvider<TaskTypePacket, TaskTypeInfo> {
	
	@Override
	protected void parsePacketModelAttribute(TaskTypeInfo t,
			String elementName, String attributeName, String namespace,
			String attributeType, String attributeValue) throws Exception {
		// id must be a decimal int, or NumberFormatException propagates.
		if(attributeName.equalsIgnoreCase("id")){
			t.setTypeId(Integer.parseInt(attributeValue));
		}
		else if(attributeName.equalsIgnoreCase("name")){
			t.setTypeName(attributeValue);
		}
	}

	/**
	 * Child values are ignored, so only attributes contribute to a TaskTypeInfo.
	 */
	@Override
	protected void parsePacketModelChild(TaskTypeInfo t, String elementName,
			String childValue) throws Exception {
		
	}

	@Override
	protected TaskTypePacket getNewPacket() {
		return new TaskTypePacket();
	}

	@Override
	protected TaskTypeInfo getNewModel() {
		return new TaskTypeInfo();
	}

	@Override
	protected void parsePacketAttribute(TaskTypePacket t, String attributeName, String attributeValue) {
		
	}
}
