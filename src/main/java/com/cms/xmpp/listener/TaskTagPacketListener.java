/*
 * Stores the tags of one task for the logged-in user. saveTaskTag reads the first TaskTagsInfo
 * and, only when its isRead flag is positive, takes the user id from XmppManager's current
 * connection. It converts each tag with that user id and the group's task id, then writes all the
 * tags in one updateTaskTags call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITaskTagProvider;
import com.cms.db.model.TaskTagInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.TaskTagPacket;
import com.cms.xmpp.packet.model.TaskTagInfo;
import com.cms.xmpp.packet.model.TaskTagsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

public class TaskTagPacketListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof TaskTagPacket){
			saveTaskTag((TaskTagPacket)packet);
		}
	}

	protected void saveTaskTag(TaskTagPacket tagPacket){
		if(tagPacket.getItemCount() > 0){
			TaskTagsInfo taskTags = tagPacket.getItems().get(0);
			// A group with isRead <= 0 is dropped without any database write.
			if(taskTags.getIsRead() > 0){
				XmppManager xm = XmppManager.getInstance();
				XMPPConnection conn = xm.getConnection();
				// The user id comes from the live connection rather than the packet, so the tags
				// are stored against the account that is logged in.
				int userId = conn.getUserId();
				List<TaskTagInfoImpl> tags = new ArrayList<TaskTagInfoImpl>();
				for(TaskTagInfo entry : taskTags.getTaskTags()){
					tags.add(convertTo(entry,userId,taskTags.getTaskId()));
				}
				ITaskTagProvider dbProvider = DBHelper.getInstance().getProvider(ITaskTagProvider.class);
				dbProvider.updateTaskTags(tags);
			}
		}
	}
	
	/**
	 * The user id and task id come from the caller, not from the tag entry.
	 */
	private TaskTagInfoImpl convertTo(TaskTagInfo from,int userId,long taskId){
		TaskTagInfoImpl to = new TaskTagInfoImpl();
		to.setId(from.getId());
		to.setTagId(from.getTagId());
		to.setTaskId(taskId);
		to.setUserId(userId);
		to.setName(from.getName());
		to.setClient(from.getClient());
		return to;
	}
}
