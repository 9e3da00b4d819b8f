/*
 * Accepts TaskUserReadPacket instances and reads the first item when the packet has any.
 */
package com.cms.xmpp.listener;

import com.cms.db.model.TaskUserReadInfoImpl;
import com.cms.xmpp.packet.TaskUserReadPacket;
import com.cms.xmpp.packet.model.TaskUserReadInfo;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TaskUserReadPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof TaskUserReadPacket)
			saveTaskUserRead((TaskUserReadPacket)packet);
		
	}
	
	protected void saveTaskUserRead(TaskUserReadPacket readPacket){
		if(readPacket.getItemCount() > 0){
			TaskUserReadInfo readInfo = readPacket.getItems().get(0);
		}
	}

	private TaskUserReadInfoImpl convertTo(TaskUserReadInfo from){
		TaskUserReadInfoImpl to = new TaskUserReadInfoImpl();
		return to;
	}

}
