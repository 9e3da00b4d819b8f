/*
 * Applies a task comment packet to the local database. The packet's first item is read, and only
 * when its isRead flag is positive. Comments flagged as deleted are collected as ids to remove,
 * and the rest are converted and saved, all under the item's reply id. Saving runs before
 * deletion, and both use the same ITaskCommentProvider from DBHelper.
 */
package com.cms.xmpp.listener;

import com.cms.db.DBHelper;
import com.cms.db.ITaskCommentProvider;
import com.cms.db.model.TaskCommentInfoImpl;
import com.cms.xmpp.packet.TaskCommentPacket;
import com.cms.xmpp.packet.model.TaskCommentInfo;
import com.cms.xmpp.packet.model.TaskCommentsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 工作任务评论监听类
 */
public class TaskCommentPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof TaskCommentPacket) {
			saveTaskComment((TaskCommentPacket) packet);
		}
	}

	protected void saveTaskComment(TaskCommentPacket commentPacket) {
		if (commentPacket.getItemCount() > 0) {
			TaskCommentsInfo taskComments = commentPacket.getItems().get(0);
			if (taskComments.getIsRead() > 0) {
				List<TaskCommentInfoImpl> comments = new ArrayList<TaskCommentInfoImpl>();
				List<Integer> delCommentIds = new ArrayList<Integer>();
				for (TaskCommentInfo entry : taskComments.getComments()) {
					// Any positive isDel marks the comment for deletion. For example, ids 3 (isDel
					// 1) and 4 (isDel 0) give delCommentIds [3] and one saved comment 4.
					if (entry.getIsDel() > 0) {
						delCommentIds.add(entry.getId());
					} else {
						comments.add(convertTo(entry, taskComments.getReplyId()));
					}
				}
				ITaskCommentProvider dbProvider = DBHelper.getInstance()
						.getProvider(ITaskCommentProvider.class);
				// Called even with an empty list; the deletion below only runs when ids were
				// collected.
				dbProvider.updateTaskComments(comments);
				int[] c = this.convertTo(delCommentIds);
				if (c.length > 0) {
					dbProvider.deleteTaskComments(c);
				}
			}
		}
	}

	/**
	 * 提取评论为数据库操作对象
	 * 
	 * @param from
	 * @param replyId
	 * @return
	 */
	private TaskCommentInfoImpl convertTo(TaskCommentInfo from, int replyId) {
		TaskCommentInfoImpl to = new TaskCommentInfoImpl();
		to.setCommentContent(from.getCommentContent());
		to.setCommentTime(from.getCommentTime());
		to.setId(from.getId());
		// Every comment is attached to the single reply id from the enclosing item.
		to.setReplyId(replyId);
		to.setUserId(from.getUserId());
		to.setUpdateTime(from.getUpdateTime());
		to.setIsDel(from.getIsDel());
		to.setAttachmentids(from.getAttachmentids());
		to.setClient(from.getClient());
		return to;
	}

	private int[] convertTo(List<Integer> from) {
		int to[] = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
