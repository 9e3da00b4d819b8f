/*
 * Turns incoming chat and group chat messages into stored messages and UI broadcasts.
 * processPacket drops any message whose root id differs from the saved "rootid" preference
 * (default 0). For the rest, it derives numeric user and group ids from the addresses, updates the
 * stored user profiles and saves the message. It then queues the message on CustomHandler. The
 * handler drains the queue on its own looper thread and sends the notification and refresh
 * broadcasts from there.
 */
package com.cms.xmpp.listener;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cms.base.BaseApplication;
import com.cms.common.SharedPreferencesUtils;
import com.cms.db.DBHelper;
import com.cms.db.IMessageProvider;
import com.cms.db.IUserProvider;
import com.cms.db.model.ChatGroupInfoImpl;
import com.cms.db.model.MessageInfoImpl;
import com.cms.db.model.UserInfoImpl;
import com.cms.db.provider.ChatGroupProviderImpl;
import com.cms.xmpp.XmppManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class MessageListener implements PacketListener {

	/**
	 * Used only to stamp each stored message with the local time it was received.
	 */
	private static final DateFormat dateFormatCustom = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	@SuppressLint("HandlerLeak")
	private class CustomHandler extends Handler {

		/**
		 * Shared between the packet thread, which offers, and the handler thread, which polls;
		 * every access locks the list itself.
		 */
		LinkedList<MessageInfoImpl> dataList = new LinkedList<MessageInfoImpl>();

		public void notifyMessage(MessageInfoImpl info) {
			synchronized (dataList) {
				dataList.offer(info);
			}
			// One signal is sent per queued item, but each handleMessage drains the whole queue,
			// so later signals may find it empty and do nothing.
			android.os.Message go = obtainMessage();
			go.what = 1;
			go.sendToTarget();
		}

		private MessageInfoImpl pollItem() {
			synchronized (dataList) {
				return dataList.poll();
			}
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(android.os.Message msg) {
			MessageInfoImpl item;
			while ((item = pollItem()) != null) {
				switch (msg.what) {
				case 1: {
					Intent intent = new Intent(
							"com.mos.client.SHOW_CHAT_NOTIFICATION");
					intent.setComponent(new ComponentName("com.cms.activity",
							"com.cms.receiver.NotificationReceiver"));
					Bundle bundle = new Bundle();
					bundle.putInt("GROUPID", item.getGroupId());
					bundle.putString("GROUPNAME", item.getGroupName());
					bundle.putInt("RECEIVER_USERID", item.getHimId());
					bundle.putInt("USERID", item.getMyId());
					bundle.putString("CHATCONTENT", item.getContent());
					intent.putExtras(bundle);
					// The notification goes out for messages from others, and for any content
					// starting with "@@.@@DelGroup", which also covers "@@.@@DelGroupUser".
					if (item.getIsCome() == 1
							|| (item.getContent() != null && item.getContent()
									.startsWith("@@.@@DelGroup"))) {
						BaseApplication.getContext().sendBroadcast(intent);
					}
					// A group-user removal refreshes that group's member view instead of the chat
					// history. The chat refresh broadcast below is sent in every case.
					if (item.getContent() != null
							&& item.getContent().startsWith("@@.@@DelGroupUser")) {
						Intent ii = new Intent(
								"com.mos.client.ACTION_REFRESH_delUser");
						ii.putExtra("GROUPID", item.getGroupId());
						BaseApplication.getContext().sendBroadcast(ii);
					} else {
						BaseApplication.getContext()
								.sendBroadcast(
										new Intent(
												"com.mos.client.ACTION_REFRESH_CHAT_HISTORY"));
					}
					BaseApplication.getContext().sendBroadcast(
							new Intent("com.mos.client.SHOW_CHAT_refresh"));
				}
					break;
				}
			}
		}
	}
	private final CustomHandler handler = new CustomHandler();

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof Message) {
			Message msg = (Message) packet;
			SharedPreferencesUtils sharedPrefsUtils = SharedPreferencesUtils
					.getInstance(BaseApplication.getContext());
			int savedRootId = sharedPrefsUtils.getParam("rootid", 0);
			if (msg.getRootId() == savedRootId) {
				MessageInfoImpl info = new MessageInfoImpl();
				int currentUserId = XmppManager.getInstance().getUserId();
				IUserProvider dbUserProvider = DBHelper.getInstance()
						.getProvider(IUserProvider.class);
				UserInfoImpl uii = new UserInfoImpl();
				uii.setAvatar(msg.getFromAvatar());
				// The sender id is the part before "@" of the group sender address, falling back
				// to the from address. Non-numeric text there throws NumberFormatException.
				if (msg.getGroupUserFrom() != null) {
					uii.setUserId(Integer.parseInt(msg.getGroupUserFrom()
							.split("@")[0]));
				} else if (msg.getFrom() != null) {
					uii.setUserId(Integer.parseInt(msg.getFrom().split("@")[0]));
				}
				uii.setSex(msg.getFromsex());
				uii.setUserName(msg.getFromName());
				List<UserInfoImpl> lists = new ArrayList<UserInfoImpl>();
				lists.add(uii);
				info.setChatId(msg.getMessageId());
				info.setContent(msg.getBody());
				// The stored date is the local receive time in the form "yyyy-MM-dd HH:mm:ss", not
				// any time carried by the message.
				info.setDate(dateFormatCustom.format(Calendar.getInstance()
						.getTime()));
				// In a group chat, the from address is the group, the to address is this user, and
				// the group sender address, which must be present, is the author. A message the
				// current user authored is stored as outgoing and already read.
				if (msg.getType() == Message.Type.groupchat) {
					String[] from = msg.getFrom().split("@");
					String[] to = msg.getTo().split("@");
					String[] groupUserFrom = msg.getGroupUserFrom()
							.split("@");
					int fromId = Integer.parseInt(from[0].trim());
					int toId = Integer.parseInt(to[0].trim());
					int fromUserId = Integer.parseInt(groupUserFrom[0]);
					info.setMyId(toId);
					info.setHimId(fromUserId);
					info.setIsCome(currentUserId == fromUserId ? 0 : 1);
					info.setGroupId(fromId);
					info.setGroupName(msg.getGroupName());
					if (fromUserId == currentUserId) {
						info.setIsRead(1);
					}
				} else {
					String[] from = msg.getFrom().split("@");
					String[] to = msg.getTo().split("@");
					int fromId = Integer.parseInt(from[0].trim());
					int toId = Integer.parseInt(to[0].trim());
					UserInfoImpl uii2 = new UserInfoImpl();
					uii2.setAvatar(msg.getToAvatar());
					uii2.setSex(msg.getTosex());
					uii2.setUserName(msg.getToName());
					uii2.setUserId(toId);
					lists.add(uii2);
					// Example with current user 5: a message from 5 to 9 gives myId 5, himId 9,
					// isCome 0 and read; a message from 9 to 5 gives myId 5, himId 9 and isCome 1.
					info.setMyId(toId == currentUserId ? toId : fromId);
					info.setHimId(fromId == currentUserId ? toId : fromId);
					info.setIsCome(currentUserId == fromId ? 0 : 1);
					if (fromId == currentUserId) {
						info.setIsRead(1);
					}
				}
				info.setIsdel(0);
				// Profiles of both sides of a one-to-one chat, but only the sender of a group
				// message, are written before the message.
				dbUserProvider.updateUserNameAvatarSex(lists);
				IMessageProvider messageProvider = DBHelper.getInstance()
						.getProvider(IMessageProvider.class);
				messageProvider.updateMsg(info);
				// For any message with a positive group id, the group's delete state is set to 0
				// through the chat group provider.
				if (info.getGroupId() > 0) {
					ChatGroupProviderImpl chatGroupProvider = new ChatGroupProviderImpl();
					ChatGroupInfoImpl group = new ChatGroupInfoImpl();
					group.setGroupId(info.getGroupId());
					group.setCreateTime("1970-01-01 00:00:00.000000");
					group.setUpdateTime("1970-01-01 00:00:00.000000");
					group.setGroupName(info.getGroupName());
					group.setIsdel(0);
					chatGroupProvider.updateGroupDelState(0, info.getGroupId());
				}
				String msgContent = info.getContent();
				if (msgContent != null) {
					if (msgContent.indexOf("我来了") != -1) {
					}
				}
				// Runs only after the database writes, so receivers of the broadcasts read the
				// message already stored.
				handler.notifyMessage(info);
			}
		}
	}
}
