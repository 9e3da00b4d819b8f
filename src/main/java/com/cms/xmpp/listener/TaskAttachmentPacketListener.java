/*
 * Stores the attachments of one task carried by an attachment packet. Only the packet's first item
 * is used, and only when its isRead flag is positive. Every attachment is converted with that
 * item's task id, and the list is written in a single updateTaskAtts call.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITaskAttachmentProvider;
import com.cms.db.model.TaskAttachmentInfoImpl;
import com.cms.xmpp.packet.TaskAttachmentPacket;
import com.cms.xmpp.packet.model.TaskAttachmentInfo;
import com.cms.xmpp.packet.model.TaskAttachmentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 工作任务附件监听类
 */
public class TaskAttachmentPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TaskAttachmentPacket) {
			saveTaskAttachment((TaskAttachmentPacket) packet);
		}
	}

	protected void saveTaskAttachment(TaskAttachmentPacket attPacket) {
		if (attPacket.getItemCount() > 0) {
			TaskAttachmentsInfo taskAtts = attPacket.getItems().get(0);
			// An item whose isRead is zero or negative is ignored, as is a packet with no items.
			if (taskAtts.getIsRead() > 0) {
				List<TaskAttachmentInfoImpl> atts = new ArrayList<TaskAttachmentInfoImpl>();
				for (TaskAttachmentInfo entry : taskAtts.getTaskAtts()) {
					atts.add(convertTo(entry, taskAtts.getTaskId()));
				}
				ITaskAttachmentProvider dbProvider = DBHelper.getInstance()
						.getProvider(ITaskAttachmentProvider.class);
				// All attachments go to the provider in one call, even when the list is empty.
				dbProvider.updateTaskAtts(atts);
			}
		}
	}

	/**
	 * 提取附件为数据库操作对象
	 * 
	 * @param from
	 * @param taskId
	 * @return
	 */
	private TaskAttachmentInfoImpl convertTo(TaskAttachmentInfo from,
			long taskId) {
		TaskAttachmentInfoImpl to = new TaskAttachmentInfoImpl();
		to.setCreateTime(from.getCreateTime());
		to.setFileExt(from.getFileExt());
		to.setFileId(from.getFileId());
		to.setId(from.getId());
		to.setName(from.getName());
		to.setPath(from.getPath());
		// Every attachment is tied to the task id passed in from the enclosing item.
		to.setTaskId(taskId);
		to.setUserId(from.getUserId());
		to.setClient(from.getClient());
		return to;
	}
}
