/*
 * Stores the voice recordings of one task from a media packet. Only the packet's first item is
 * read, and only when its isRead flag is positive. Each recording is converted with that item's
 * task id, keeping its path, type, length and file details. The whole list then goes to the
 * ITaskMediaProvider from DBHelper in one update.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITaskMediaProvider;
import com.cms.db.model.TaskMediaInfoImpl;
import com.cms.xmpp.packet.TaskMediaPacket;
import com.cms.xmpp.packet.model.TaskMediaInfo;
import com.cms.xmpp.packet.model.TaskMediasInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 工作任务录音监听类
 */
public class TaskMediaPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TaskMediaPacket) {
			saveTaskMedia((TaskMediaPacket) packet);
		}
	}

	protected void saveTaskMedia(TaskMediaPacket mediaPacket) {
		if (mediaPacket.getItemCount() > 0) {
			TaskMediasInfo taskMedias = mediaPacket.getItems().get(0);
			// A packet with no items, or an item with isRead of zero or less, stores nothing.
			if (taskMedias.getIsRead() > 0) {
				List<TaskMediaInfoImpl> medias = new ArrayList<TaskMediaInfoImpl>();
				for (TaskMediaInfo entry : taskMedias.getTaskMedias()) {
					medias.add(convertTo(entry, taskMedias.getTaskId()));
				}
				ITaskMediaProvider dbProvider = DBHelper.getInstance()
						.getProvider(ITaskMediaProvider.class);
				// The list is handed over in one call, even when the item carried no recordings.
				dbProvider.updateTaskMedias(medias);
			}
		}
	}

	/**
	 * 提取录音为数据库操作对象
	 * 
	 * @param from
	 * @param taskId
	 * @return
	 */
	private TaskMediaInfoImpl convertTo(TaskMediaInfo from, long taskId) {
		TaskMediaInfoImpl to = new TaskMediaInfoImpl();
		to.setCreateTime(from.getCreateTime());
		to.setId(from.getId());
		to.setMediaPath(from.getMediaPath());
		to.setMediaType(from.getMediaType());
		// The task id comes from the enclosing item rather than the entry.
		to.setTaskId(taskId);
		to.setTimeLength(from.getTimeLength());
		to.setUserId(from.getUserId());
		to.setFileName(from.getFileName());
		to.setFileExt(from.getFileExt());
		to.setUpdateTime(from.getUpdateTime());
		to.setClient(from.getClient());
		return to;
	}
}
