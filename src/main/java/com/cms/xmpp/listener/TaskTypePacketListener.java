/*
 * Stores the task type list: each item of a TaskTypePacket becomes a TaskTypeInfoImpl holding only
 * its id and name, and all of them are written together through updateTaskTypes.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITaskTypeProvider;
import com.cms.db.model.TaskTypeInfoImpl;
import com.cms.xmpp.packet.TaskTypePacket;
import com.cms.xmpp.packet.model.TaskTypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TaskTypePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof TaskTypePacket){
			saveTaskClass((TaskTypePacket)packet);
		}

	}
	
	protected void saveTaskClass(TaskTypePacket classPacket){
		// An empty packet skips the provider call entirely.
		if(classPacket.getItemCount() > 0){
			List<TaskTypeInfoImpl> classes = new ArrayList<TaskTypeInfoImpl>();
			for(TaskTypeInfo entry : classPacket.getItems()){
				classes.add(convertTo(entry));
			}
			ITaskTypeProvider dbProvider = DBHelper.getInstance().getProvider(ITaskTypeProvider.class);
			dbProvider.updateTaskTypes(classes);
		}
	}
	
	/**
	 * Only the type id and name are carried over.
	 */
	private TaskTypeInfoImpl convertTo(TaskTypeInfo from){
		TaskTypeInfoImpl to = new TaskTypeInfoImpl();
		to.setTypeId(from.getTypeId());
		to.setTypeName(from.getTypeName());
		return to;
	}
}
