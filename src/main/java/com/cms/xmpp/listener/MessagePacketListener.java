/*
 * Saves a batch of messages delivered in a message packet. Sender profiles are written first, then
 * every message is converted and saved in one call. The current user's id from the XMPP manager
 * decides each message's direction.
 */
package com.cms.xmpp.listener;

import android.annotation.SuppressLint;

import com.cms.db.DBHelper;
import com.cms.db.IMessageProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.MessageInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.MessagePacket;
import com.cms.xmpp.packet.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class MessagePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof MessagePacket) {
			MessagePacket msgPacket = (MessagePacket) packet;
			saveMsg(msgPacket);
		}

	}

	protected void saveMsg(MessagePacket msgPacket) {
		if (msgPacket.getItemCount() > 0) {
			List<MessageInfo> msgs = msgPacket.getItems();
			List<MessageInfoImpl> msgInfos = new ArrayList<MessageInfoImpl>();
			IUserProvider dbUserProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			// One profile per message, so a sender of several messages appears several times in
			// the update list.
			List<UserInfoImpl> listUser = new ArrayList<UserInfoImpl>();
			for (MessageInfo mi : msgs) {
				UserInfoImpl uii = new UserInfoImpl();
				uii.setAvatar(mi.getAvatar());
				uii.setUserId(mi.getFrom());
				uii.setSex(mi.getSex());
				uii.setUserName(mi.getUsername());
				listUser.add(uii);
			}
			dbUserProvider.updateUsers(listUser);
			for (MessageInfo entry : msgs) {
				msgInfos.add(convertTo(entry));
			}
			IMessageProvider dbProvider = DBHelper.getInstance().getProvider(
					IMessageProvider.class);
			dbProvider.saveMsgs(msgInfos);

		}
	}

	/**
	 * Example with current user 5: a message from 5 to 9 gives himId 9 and isCome 0; one from 9 to
	 * 5 gives himId 9 and isCome 1. myId is always the current user, and every saved message is
	 * marked read.
	 */
	@SuppressLint("SimpleDateFormat")
	private MessageInfoImpl convertTo(MessageInfo from) {
		int userId = XmppManager.getInstance().getUserId();
		MessageInfoImpl to = new MessageInfoImpl();
		to.setChatId(from.getId());
		to.setContent(from.getMsg());
		to.setDate(from.getSendTime());
		to.setMyId(userId);
		to.setHimId(from.getFrom() == userId ? from.getTo() : from.getFrom());
		to.setIsCome(from.getFrom() == userId ? 0 : 1);
		to.setGroupId(from.getGroupid());
		to.setIsRead(1);
		return to;
	}

}
