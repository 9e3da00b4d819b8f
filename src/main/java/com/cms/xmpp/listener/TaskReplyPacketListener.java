/*
 * Stores the task replies and comments carried in a TaskReplyPacket. For each replies group,
 * saveTaskReply clears the stored comments of every incoming reply from both the temporary and the
 * permanent comment tables. It then converts replies whose user id is > 0 together with their
 * comments that are not deleted, and gathers profile rows for authors, addressed users and
 * commenters. Next it chooses the reply and comment providers from the group's type, user id, at
 * flags and id range, writes the new rows there, and removes the ids of deleted comments through
 * the chosen comment provider.
 */
package com.cms.xmpp.listener;

import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.ITaskCommentProvider;
import com.cms.db.ITaskOtherReplyProvider;
import com.cms.db.ITaskReplyProvider;
import com.cms.db.ITaskTemporaryCommentProvider;
import com.cms.db.ITaskTemporaryReplyProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.TaskCommentInfoImpl;
import com.cms.db.model.TaskReplyInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.TaskCommentInfo;
import com.cms.xmpp.packet.model.TaskRepliesInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class TaskReplyPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if(packet instanceof TaskReplyPacket){
			if(packet instanceof TaskReplyPacket){
				TaskReplyPacket taskReplyPacket = (TaskReplyPacket)packet;
				saveTaskReply(taskReplyPacket);
			}
		}	
	}
	
	/**
	 * ctProvider and cProvider are fetched once and used to clear the comments of each incoming
	 * reply from both comment tables.
	 */
	protected void saveTaskReply(TaskReplyPacket replyPacket){
		ITaskCommentProvider ctProvider = null;
		ITaskCommentProvider cProvider = null;
		ctProvider=DBHelper.getInstance().getProvider(ITaskTemporaryCommentProvider.class);
		cProvider=DBHelper.getInstance().getProvider(ITaskCommentProvider.class);
		List<UserInfoImpl> listUser=new ArrayList<UserInfoImpl>();
		ITaskReplyProvider otherReplyProvider=DBHelper.getInstance().getProvider(ITaskOtherReplyProvider.class);
		for (TaskRepliesInfo taskRepliesInfo : replyPacket.getItems()) {
			List<TaskReplyInfoImpl> replies=new ArrayList<TaskReplyInfoImpl>();
			List<TaskCommentInfoImpl> comments=new ArrayList<TaskCommentInfoImpl>();
			List<Integer> delReplyIds=new ArrayList<Integer>();
			List<Integer> delCommentIds=new ArrayList<Integer>();
			for (TaskReplyInfo taskReplyInfo : taskRepliesInfo.getReplies()) {
				// Comments are cleared before the user id check, so a reply that is skipped still
				// loses its stored comments.
				ctProvider.deleteTaskComments(taskReplyInfo.getReplyId());
				cProvider.deleteTaskComments(taskReplyInfo.getReplyId());
				// A reply whose user id is <= 0 is not stored, and its comments and profiles are
				// not read.
				if(taskReplyInfo.getUserId()<=0){
					continue;
				}
				replies.add(convertTo(taskReplyInfo,taskReplyInfo.getTaskId()));
				UserInfoImpl uii;
				 uii = new UserInfoImpl();
				uii.setAvatar(taskReplyInfo.avatar);
				uii.setUserId(taskReplyInfo.getUserId());
				uii.setSex(taskReplyInfo.sex);
				uii.setUserName(taskReplyInfo.username);
				listUser.add(uii);
				uii = new UserInfoImpl();
				uii.setAvatar(taskReplyInfo.toavatar);
				// toUsers becomes a user id only when Util.isSafeDigits accepts it; otherwise the
				// addressed-user profile row is given id 0.
				uii.setUserId(Util.isSafeDigits(taskReplyInfo.getToUsers()) ? Integer.parseInt(taskReplyInfo.getToUsers()) : 0);
				uii.setSex(taskReplyInfo.tosex);
				uii.setUserName(taskReplyInfo.tousername);
				listUser.add(uii);
				if(taskReplyInfo.getComments().size()>0)
				{
					for (TaskCommentInfo taskCommentInfo : taskReplyInfo.getComments()) {
						// Deleted comments are not stored; their ids are collected and removed
						// once the comment provider has been chosen.
						if(taskCommentInfo.getIsDel()>0){
							delCommentIds.add(taskCommentInfo.getId());
							continue;
						}
						uii = new UserInfoImpl();
						uii.setAvatar(taskCommentInfo.avatar);
						uii.setUserId(taskCommentInfo.getUserId());
						uii.setSex(taskCommentInfo.sex);
						uii.setUserName(taskCommentInfo.username);
						listUser.add(uii);
						comments.add(convertTo(taskCommentInfo,taskReplyInfo.getReplyId()));
					}
				}
			}
			if(listUser.size()>0){
				IUserProvider dbUserProvider=DBHelper.getInstance().getProvider(IUserProvider.class);
				dbUserProvider.updateUsers(listUser);
			}
	
			ITaskReplyProvider replyProvider = null;
			// By default, "taskreplies" groups go to the temporary reply table and every other
			// type goes to the other-reply table, with comments going to the temporary comment
			// table.
			if(taskRepliesInfo.getRepliesType().equals("taskreplies")){
				replyProvider=DBHelper.getInstance().getProvider(ITaskTemporaryReplyProvider.class);
			}else{
				replyProvider=DBHelper.getInstance().getProvider(ITaskOtherReplyProvider.class);
			}
			ITaskCommentProvider commentProvider = null;
			commentProvider=DBHelper.getInstance().getProvider(ITaskTemporaryCommentProvider.class);
			
			// A group user id <= 0 moves "taskreplies" and comments to the permanent tables.
			if(taskRepliesInfo.getUserId() <= 0){
				if(taskRepliesInfo.getRepliesType().equals("taskreplies")){
					replyProvider=DBHelper.getInstance().getProvider(ITaskReplyProvider.class);
				}else{
					replyProvider=DBHelper.getInstance().getProvider(ITaskOtherReplyProvider.class);
				}
				commentProvider=DBHelper.getInstance().getProvider(ITaskCommentProvider.class);
			}
			// The current choice is kept unless an at flag is set or the pull is a single positive
			// id with pullType 0. Example: maxId 9, minId 5, no at flags keeps the choice; maxId =
			// minId = 5 with pullType 0 goes to the else branch.
			if(!(taskRepliesInfo.isat > 0 || taskRepliesInfo.isatt > 0 ) && (taskRepliesInfo.getMaxId() != taskRepliesInfo.getMinId() || taskRepliesInfo.getMaxId() <= 0 || taskRepliesInfo.getPullType() != 0)){
				// cleardata 1 wipes the task's replies from both the chosen reply provider and the
				// other-reply provider before the new rows are written.
				if(taskRepliesInfo.getCleardata() == 1){
					replyProvider.deleteTaskReplies(taskRepliesInfo.getTaskId());
					otherReplyProvider.deleteTaskReplies(taskRepliesInfo.getTaskId());
				}
			}else{
				// At-mention groups and single-id pulls always go to the temporary reply and
				// comment tables, overriding the earlier choice.
				replyProvider=DBHelper.getInstance().getProvider(ITaskTemporaryReplyProvider.class);
				commentProvider=DBHelper.getInstance().getProvider(ITaskTemporaryCommentProvider.class);
			}
			if(replies.size()>0){
				replyProvider.updateTaskReplies(replies);
			}
			if(comments.size()>0)
				commentProvider.updateTaskComments(comments);
			int[] delReplies=convertTo(delReplyIds);
			int[] delComments=convertTo(delCommentIds);
			if(delComments.length>0)
				commentProvider.deleteTaskComments(delComments);
		}
	}

	/**
	 * The task id is passed separately, and the caller passes the reply's own task id; the author
	 * avatar is stored through setAvator.
	 */
	public TaskReplyInfoImpl convertTo(TaskReplyInfo taskReplyInfo,long taskId){
		TaskReplyInfoImpl replyInfo=new TaskReplyInfoImpl();
		replyInfo.setAttIds(taskReplyInfo.getAttIds());
		replyInfo.setBaseId(taskReplyInfo.getBaseId());
		replyInfo.setContent(taskReplyInfo.getContent());
		replyInfo.setGlobalNo(taskReplyInfo.getGlobalNo());
		replyInfo.setReplyId(taskReplyInfo.getReplyId());
		replyInfo.setIsTop(taskReplyInfo.getIsTop());
		replyInfo.setRefContent(taskReplyInfo.getRefContent());
		replyInfo.setRefIds(taskReplyInfo.getRefIds());
		replyInfo.setReplyTime(taskReplyInfo.getReplyTime());
		replyInfo.setTaskId(taskId);
		replyInfo.setToUsers(taskReplyInfo.getToUsers());
		replyInfo.setUserId(taskReplyInfo.getUserId());
		replyInfo.setUpdateTime(taskReplyInfo.getUpdateTime());
		replyInfo.setIsDelete(taskReplyInfo.getIsDel());
		replyInfo.setClient(taskReplyInfo.getClient());
		replyInfo.setIsenshrined(taskReplyInfo.getIsenshrined());
		replyInfo.gratuitymoney = taskReplyInfo.gratuitymoney;
		replyInfo.gratuitynumber = taskReplyInfo.gratuitynumber;
		replyInfo.agreement = taskReplyInfo.agreement;
		replyInfo.setRoleName(taskReplyInfo.roleName);
		replyInfo.setDepartName(taskReplyInfo.departName);
		replyInfo.setAvator(taskReplyInfo.avatar);
		return replyInfo;
	}
	
	/**
	 * replyId links each comment row to its parent reply.
	 */
	public TaskCommentInfoImpl convertTo(TaskCommentInfo taskCommentInfo,int replyId){
		TaskCommentInfoImpl commentInfo=new TaskCommentInfoImpl();
		commentInfo.setCommentContent(taskCommentInfo.getCommentContent());
		commentInfo.setCommentTime(taskCommentInfo.getCommentTime());
		commentInfo.setId(taskCommentInfo.getId());
		commentInfo.setReplyId(replyId);
		commentInfo.setUserId(taskCommentInfo.getUserId());
		commentInfo.setUpdateTime(taskCommentInfo.getUpdateTime());
		commentInfo.setIsDel(taskCommentInfo.getIsDel());
		commentInfo.setClient(taskCommentInfo.getClient());
		commentInfo.setAttachmentids(taskCommentInfo.getAttachmentids());
		return commentInfo;
	}
	
	/**
	 * Unboxes the ids in order; an empty list gives a zero-length array, which the caller checks
	 * before deleting.
	 */
	private int[] convertTo(List<Integer> ids){
		int[] del=new int[ids.size()];
		for (int i = 0; i < ids.size(); i++) {
			del[i]=ids.get(i);
		}
		return del;
	}

}
