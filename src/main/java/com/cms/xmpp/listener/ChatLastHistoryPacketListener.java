/*
 * Handles a ChatLastHistoryPacket, which carries group definitions and the latest messages. Groups
 * are synced first: each group's member ids and removed-member ids become membership rows, flagged
 * 0 or 1. Groups flagged deleted, or that the current user has left, are deleted. Then each
 * history entry is stored as a message seen from the current user. For one-to-one messages, the
 * profiles of both sides are also upserted.
 */
package com.cms.xmpp.listener;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.cms.db.DBHelper;
import com.cms.db.IMessageProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.model.ChatGroupUserInfoImpl;
import com.cms.db.model.MessageInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ChatGroupProviderImpl;
import com.cms.db.provider.ChatGroupUsersProviderImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ChatLastHistoryPacket;
import com.cms.xmpp.packet.model.ChatGroupInfo;
import com.cms.xmpp.packet.model.ChatLastHistoryInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class ChatLastHistoryPacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {

		if (packet instanceof ChatLastHistoryPacket) {
			DBHelper dbHelper = DBHelper.getInstance();

			ChatGroupProviderImpl groupProvider = new ChatGroupProviderImpl();
			ChatGroupUsersProviderImpl groupUserProvider = new ChatGroupUsersProviderImpl();

			XmppManager xm = XmppManager.getInstance();
			int iUserId = xm.getUserId();

			// Groups to delete: those flagged deleted, plus those whose removed-member list
			// contains the current user.
			List<ChatGroupInfoImpl> delGroups = new ArrayList<ChatGroupInfoImpl>();
			List<ChatGroupInfoImpl> groupList = new ArrayList<ChatGroupInfoImpl>();
			List<ChatGroupUserInfoImpl> groupUserList = new ArrayList<ChatGroupUserInfoImpl>();

			for (ChatGroupInfo item : ((ChatLastHistoryPacket) packet).getGroups()) {
				ChatGroupInfoImpl group = convertTo(item);
				// A deleted group is neither updated nor given membership rows.
				if(item.getIsDeleted() == 1)
				{
					delGroups.add(group);
					continue;
				}
				
				String groupUserIds=item.getGroupUserIds();
				String groupUserIdsDeleted=item.getGroupUserIdsDeleted();
				
				if(!TextUtils.isEmpty(groupUserIds)){
					String[] uids = groupUserIds.split(",");
					
					for (String uid : uids) {
						// As in ChatGroupPacketListener, empty tokens such as in "3,,4" are skipped.
						if (TextUtils.isEmpty(uid)) {
							continue;
						}
						int userId = Integer.parseInt(uid);
						groupUserList.add(convertTo(group.getGroupId(), userId, 0));
					}
				}
				
				if(!TextUtils.isEmpty(groupUserIdsDeleted)){
					String[] uids = groupUserIdsDeleted.split(",");
					for (String uid : uids) {
						int userId = Integer.parseInt(uid);
						groupUserList.add(convertTo(group.getGroupId(), userId,1));
						
						// The group stays in groupList as well. Because deleteGroups runs after
						// updateGroups, the deletion is the final state.
						if(iUserId==userId){
							delGroups.add(group);
						}
					}
				}
				
				groupList.add(group);
			}

			// Updates and membership rows are written before the deletions so that a group both
			// updated and left by the user ends up deleted.
			groupProvider.updateGroups(groupList);
			groupUserProvider.updateGroupUsers(groupUserList);
			
			if(delGroups.size()>0){
				groupProvider.deleteGroups(delGroups);
			}
			
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();

			IMessageProvider msgProvider = dbHelper.getProvider(IMessageProvider.class);
			List<MessageInfoImpl> msgList = new ArrayList<MessageInfoImpl>();
			int userId = XmppManager.getInstance().getUserId();
			
			for (ChatLastHistoryInfo history : ((ChatLastHistoryPacket) packet).getHistorys()) {
				msgList.add(convertTo((ChatLastHistoryPacket) packet, userId, history));

				// Group id 0 marks a one-to-one message. realname fills both realname and userName
				// for each side.
				if(history.getGroupid() == 0)
				{
					/**
					 * 如果是一对一聊天信息
					 * 则更新用户数据库信息
					 */
					UserInfoImpl uii = new UserInfoImpl();
					uii.setAvatar(history.avatar);
					uii.setUserId(history.getFrom());
					uii.setSex(history.sex);
					uii.setRealname(history.realname);
					uii.setUserName(history.realname);
					
					listUser.add(uii);
					
					uii = new UserInfoImpl();
					uii.setAvatar(history.toavatar);
					uii.setUserId(history.getTo());
					uii.setSex(history.tosex);
					uii.setRealname(history.torealname);
					uii.setUserName(history.torealname);
					
					listUser.add(uii);
				}
			}

			msgProvider.saveMsgs(msgList);
			
			if (listUser.size() > 0) {
				IUserProvider dbUserProvider = DBHelper.getInstance()
						.getProvider(IUserProvider.class);
				dbUserProvider.updateUsers(listUser);
			}
		}
	}

	/**
	 * Copies only the group's own fields; members are stored separately as ChatGroupUserInfoImpl
	 * rows.
	 */
	private ChatGroupInfoImpl convertTo(ChatGroupInfo item) {
		ChatGroupInfoImpl group = new ChatGroupInfoImpl();
		group.setCreateTime(item.getCreateTime());
		group.setCreateUserId(item.getCreateUserId());
		group.setGroupId(item.getGroupId());
		group.setGroupName(item.getGroupName());
		group.setUpdateTime(item.getUpdateTime());
		group.setGroupAvator(item.getGroupAvator());
		return group;
	}

	private ChatGroupUserInfoImpl convertTo(int groupId, int userId, int deleted) {
		ChatGroupUserInfoImpl groupUser = new ChatGroupUserInfoImpl();
		groupUser.setGroupId(groupId);
		groupUser.setUserid(userId);
		groupUser.setDeleted(deleted);
		return groupUser;
	}

	/**
	 * Builds a message row from the current user's view: myId is always the current user, and
	 * isCome is 0 for the user's own messages and 1 otherwise.
	 */
	@SuppressLint("SimpleDateFormat")
	private MessageInfoImpl convertTo(ChatLastHistoryPacket packet,
			int currentUserId, ChatLastHistoryInfo from) {
		MessageInfoImpl to = new MessageInfoImpl();
		to.setChatId(from.getId());
		to.setContent(from.getMsg());
		to.setDate(from.getSendTime());
		to.setMyId(currentUserId);

		// In a group, himId is the sender. In a one-to-one chat it is the other party: with
		// current user 7, from 7 to 9 gives himId 9 and isCome 0, while from 9 to 7 gives himId 9
		// and isCome 1.
		if (from.getGroupid() > 0 ) {
			to.setHimId(from.getFrom());
			to.setIsCome(from.getFrom() == currentUserId ? 0 : 1);
		} else {
			to.setHimId(from.getFrom() == currentUserId ? from.getTo() : from.getFrom());
			to.setIsCome(from.getFrom() == currentUserId ? 0 : 1);
		}
		
		to.setGroupId(from.getGroupid());
		
		// own messages are always read; incoming ones are unread when unread counts are loaded
		to.setIsRead(from.getFrom()!=currentUserId?(packet.isloadUnreadMsgCount ==1?0:from.getIsReaded()):1);
		
		return to;
	}

	/**
	 * Unboxes the list into an int array of equal length, e.g. [4, 9] becomes {4, 9}.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}
}
