/*
 * Stores the sections of a SeaChatMessagePacket in the local database: messages, message groups,
 * group members and attachments. When the packet is a SET it also announces the received messages
 * to the app. processPacket fixes the order. History groups are written first, but only for
 * isseanews packets. Then come the four saves. Only after those does processReceiveMessages read
 * the messages back from the database and broadcast them. Each save method skips a null section,
 * converts entries through a convertTo overload and writes them in one batch through a provider
 * from the DBHelper singleton.
 */
package com.cms.xmpp.listener;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cms.activity.FileListActivity;
import com.cms.activity.sea.msgcenter.ChatModel;
import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.base.BaseApplication;
import com.cms.db.DBHelper;
import com.cms.db.ISeaAttachmentProvider;
import com.cms.db.ISeaChatMessageGroupProvider;
import com.cms.db.ISeaChatMessageGroupUserProvider;
import com.cms.db.ISeaChatMessageProvider;
import com.cms.db.model.SeaChatAttInfoImpl;
import com.cms.db.model.SeaChatMessageGroupInfoImpl;
import com.cms.db.model.SeaChatMessageGroupUserInfoImpl;
import com.cms.db.model.SeaChatMessageInfoImpl;
import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaChatAttsInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUserInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUsersInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupsInfo;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class SeaChatMessagePacketListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof SeaChatMessagePacket) {
			SeaChatMessagePacket p = (SeaChatMessagePacket) packet;
			SeaChatMessagesInfo finfos = p.seaChatMessagesInfo;
			// History groups are derived from the message list only when isseanews is 1. The check
			// guards against a null message section, which the later saves also tolerate.
			if (finfos != null && finfos.isseanews == 1) {
				saveChatHistoryGroups(finfos);
			}
			saveMessages(p);
			saveGroups(p);
			saveGroupUsers(p);
			saveChatAtts(p);
			// Only SET packets are treated as pushed messages that need broadcasting. Other IQ
			// types are stored but stay silent.
			if (p.getType() == IQ.IqType.SET) {
				processReceiveMessages(p);
			}
		}
	}

	/**
	 * Runs after saveMessages, so the lookup by messageid and group flag reads the rows saved
	 * earlier in processPacket. It then overrides messagename with the packet value. The collected
	 * rows and the packet id go into a ChatModel, which MsgSender sends under the chat receiver
	 * action.
	 */
	private void processReceiveMessages(SeaChatMessagePacket packet) {
		SeaChatMessagesInfo finfos = packet.seaChatMessagesInfo;
		if (finfos != null) {
			Log.e("处理推送过来的消息的senduserid,receiveuserid", "senduserid : "
					+ finfos.senduserid + "; receiveuserid : "
					+ finfos.receiveuserid);
			ISeaChatMessageProvider messageProvider;
			messageProvider = DBHelper.getInstance().getProvider(
					ISeaChatMessageProvider.class);

			ArrayList<SeaChatMessageInfoImpl> messages = new ArrayList<SeaChatMessageInfoImpl>();
			for (SeaChatMessageInfo entry : finfos.getChatMsgs()) {
				SeaChatMessageInfoImpl info = messageProvider
						.getChatMessageInfoImpl(entry.messageid,
								entry.isgroupmsg == 1 ? true : false);
				Log.e("fromSeverMessageId", entry.messageid + " ");
				info.messagename = entry.messagename;
				messages.add(info);

				// One notification is sent per message, and only while isCurrentEnterMainActivity
				// equals 1.
				if (BaseApplication.getInstance().isCurrentEnterMainActivity == 1) {
					sendMessageNotification(packet, entry);
				}

			}

			ChatModel cmodel = new ChatModel();
			cmodel.infoImpls = messages;
			cmodel.chatPacketId = packet.getPacketID();
			MsgSender<ChatModel> msender=new MsgSender<ChatModel>(BaseApplication.getContext(), cmodel);
			msender.send("com.cms.activity.sea.ACTION_CHAT_RECEIVER");
		}
	}

	/**
	 * Builds an explicit broadcast aimed at the notification receiver component. GROUPID is the
	 * receiveuserid for a group message and 0 otherwise. For example, a group message to 42 gives
	 * 42, while a direct message gives 0. RECEIVER_USERID carries the sender's id.
	 */
	private void sendMessageNotification(SeaChatMessagePacket packet,
			SeaChatMessageInfo entry) {
		Intent intent = new Intent(
				"com.mos.client.SEA_SHOW_CHAT_NOTIFICATION");
		intent.setComponent(new ComponentName("com.cms.activity",
				"com.cms.receiver.SeaNotificationReceiver"));
		Bundle bundle = new Bundle();
		bundle.putInt("GROUPID", ((entry.isgroupmsg == 1) ? entry.receiveuserid
				: 0));
		bundle.putString("GROUPNAME", entry.messagename);
		bundle.putInt("RECEIVER_USERID", entry.senduserid);
		bundle.putInt("USERID", entry.receiveuserid);
		bundle.putInt("ISRECALL", entry.isrecall); // 是否撤回

		// The shown text defaults to the message text. If the packet has attachments, the first
		// one alone picks a fixed label. A lower-cased ".mp3" with attachmentorigin 1 gets the
		// audio label, ".mp4" gets the video label, an image extension gets the image label, and
		// anything else gets the file label. A ".mp3" with another origin therefore falls through
		// to the image or file check. Attachments belong to the whole packet, so every message in
		// it gets the same label.
		String content = entry.messagetext;
		SeaChatAttsInfo infos = packet.seaChatAttsInfo;
		if (infos != null && infos.atts != null && infos.atts.size() > 0) {
			SeaChatAttInfo at = infos.atts.get(0);
			if (at.attachmentfileext.toLowerCase(Locale.CHINA).equals(".mp3")
					&& at.attachmentorigin == 1) {
				content = "[音频]";
			} else if (at.attachmentfileext
					.toLowerCase(Locale.CHINA).equals(".mp4")) {
				content = "[视频]";
			} else {
				// replaceFirst treats "." as a regular expression and drops the first character,
				// so ".PNG" reaches isImageFile as "PNG".
				if (FileListActivity.isImageFile(at.attachmentfileext
						.replaceFirst(".", ""))) {
					content = "[图片]";
				} else {
					content = "[文件]";
				}
			}
		}
		bundle.putString("CHATCONTENT", content);
		intent.putExtras(bundle);
		BaseApplication.getContext().sendBroadcast(intent);
	}

	protected void saveMessages(SeaChatMessagePacket packet) {
		SeaChatMessagesInfo finfos = packet.seaChatMessagesInfo;
		if (finfos != null) {
			ISeaChatMessageProvider messageProvider;
			messageProvider = DBHelper.getInstance().getProvider(
					ISeaChatMessageProvider.class);

			ArrayList<SeaChatMessageInfoImpl> messages = new ArrayList<SeaChatMessageInfoImpl>();
			for (SeaChatMessageInfo entry : finfos.getChatMsgs()) {
				// Passing isseanews lets convertTo swap the stored message id for maxmessageid.
				SeaChatMessageInfoImpl to = convertTo(entry, finfos.isseanews);
				messages.add(to);
			}
			messageProvider.updateChatMessageInfos(messages);
		}
	}

	/**
	 * Each group message becomes a group row whose id is the senduserid and whose name is the
	 * messagename. Non-group messages are skipped, and the provider is called even when no group
	 * message was found.
	 */
	protected void saveChatHistoryGroups(SeaChatMessagesInfo finfos) {
		ISeaChatMessageGroupProvider groupProvider;
		groupProvider = DBHelper.getInstance().getProvider(
				ISeaChatMessageGroupProvider.class);
		List<SeaChatMessageGroupInfoImpl> groups = new ArrayList<SeaChatMessageGroupInfoImpl>();
		for (SeaChatMessageInfo from : finfos.getChatMsgs()) {
			if (from.isgroupmsg == 1) {
				SeaChatMessageGroupInfoImpl to = new SeaChatMessageGroupInfoImpl();
				to.avatar = from.avatar;
				to.messagegroupid = from.senduserid;
				to.messagegroupname = from.messagename;
				groups.add(to);
			}
		}
		groupProvider.updateChatMessageGroupInfos(groups);
	}

	protected void saveGroups(SeaChatMessagePacket packet) {
		SeaChatMessageGroupsInfo finfos = packet.seaChatMessageGroupsInfo;
		if (finfos != null) {
			ISeaChatMessageGroupProvider groupProvider;
			groupProvider = DBHelper.getInstance().getProvider(
					ISeaChatMessageGroupProvider.class);
			List<SeaChatMessageGroupInfoImpl> groups = new ArrayList<SeaChatMessageGroupInfoImpl>();
			List<Integer> delIds = new ArrayList<Integer>();
			// Groups with isdelete 1 are removed by id and the rest are upserted. For example,
			// group 3 with isdelete 1 and group 8 with isdelete 0 lead to deleteGroups([3]) and
			// then an update of group 8 only.
			for (SeaChatMessageGroupInfo entry : finfos.chatMsggs) {
				if (entry.isdelete == 1) {
					delIds.add(entry.messagegroupid);
					continue;
				}
				SeaChatMessageGroupInfoImpl to = convertTo(entry);
				groups.add(to);
			}
			if (delIds.size() > 0) {
				int[] gdIds = convertTo(delIds);
				groupProvider.deleteGroups(gdIds);
			}
			groupProvider.updateChatMessageGroupInfos(groups);
		}
	}

	protected void saveGroupUsers(SeaChatMessagePacket packet) {
		SeaChatMessageGroupUsersInfo finfos = packet.seaChatMessageGroupUsersInfo;
		if (finfos != null) {
			ISeaChatMessageGroupUserProvider groupUserProvider;
			groupUserProvider = DBHelper.getInstance().getProvider(
					ISeaChatMessageGroupUserProvider.class);
			List<SeaChatMessageGroupUserInfoImpl> groupUsers = new ArrayList<SeaChatMessageGroupUserInfoImpl>();
			// Members have no delete branch. Every entry is written with its isdelete value
			// copied.
			for (SeaChatMessageGroupUserInfo entry : finfos.chatMsggus) {
				SeaChatMessageGroupUserInfoImpl to = convertTo(entry);
				groupUsers.add(to);
			}
			groupUserProvider.updateChatMessageGroupUserInfos(groupUsers);
		}
	}

	protected void saveChatAtts(SeaChatMessagePacket packet) {
		SeaChatAttsInfo infos = packet.seaChatAttsInfo;
		if (infos != null) {
			ISeaAttachmentProvider seaAttachmentProvider;
			seaAttachmentProvider = DBHelper.getInstance().getProvider(
					ISeaAttachmentProvider.class);

			List<SeaChatAttInfoImpl> attachments = new ArrayList<SeaChatAttInfoImpl>();
			// Every attachment in the packet is written in one batch, independent of which message
			// it belongs to.
			for (SeaChatAttInfo entry : infos.atts) {
				SeaChatAttInfoImpl to = convertTo(entry);
				attachments.add(to);
			}
			seaAttachmentProvider.updateAtts(attachments);
		}
	}

	public SeaChatMessageInfoImpl convertTo(SeaChatMessageInfo from,
			int isseanews) {
		SeaChatMessageInfoImpl to = new SeaChatMessageInfoImpl();
		to.isgroupmsg = from.isgroupmsg;
		to.isread = from.isread;
		to.isrecall = from.isrecall;
		to.messageid = from.messageid;
		to.messagetext = from.messagetext;
		to.messagetype = from.messagetype;
		to.originid = from.originid;
		to.receiveuserid = from.receiveuserid;
		to.sendtime = from.sendtime;
		to.senduserid = from.senduserid;
		to.identifyingid = from.identifyingid;
		// For isseanews packets the stored id comes from maxmessageid. For example, messageid 10
		// with maxmessageid 25 is stored as 25.
		if (isseanews == 1) {
			to.messageid = from.maxmessageid;// 如果是新闻就保存传上来的maxmessageid
		}
		to.username = from.username;
		to.realname = from.realname;
		to.remarkname = from.remarkname;
		to.avatar = from.avatar;
		to.sex = from.sex;
		return to;
	}

	public SeaChatMessageGroupInfoImpl convertTo(SeaChatMessageGroupInfo from) {
		SeaChatMessageGroupInfoImpl to = new SeaChatMessageGroupInfoImpl();
		to.avatar = from.avatar;
		to.createtime = from.createtime;
		to.createuserid = from.createuserid;
		to.isdelete = from.isdelete;
		to.messagegroupid = from.messagegroupid;
		to.messagegroupname = from.messagegroupname;
		to.updatetime = from.updatetime;
		to.rootid = from.rootid;
		to.usernums = from.usernums;
		return to;
	}

	public SeaChatMessageGroupUserInfoImpl convertTo(
			SeaChatMessageGroupUserInfo from) {
		SeaChatMessageGroupUserInfoImpl to = new SeaChatMessageGroupUserInfoImpl();
		to.avatar = from.avatar;
		to.createtime = from.createtime;
		to.isdelete = from.isdelete;
		to.lastmessageid = from.lastmessageid;
		to.messagegroupid = from.messagegroupid;
		to.minmessageid = from.minmessageid;
		to.realname = from.realname;
		to.updatetime = from.updatetime;
		to.userid = from.userid;
		to.username = from.username;
		to.messagegroupid = from.messagegroupid;
		to.sex = from.sex;
		to.remarkname = from.remarkname;
		to.identity = from.identity;
		to.MaxId = from.MaxId;
		return to;
	}

	public SeaChatAttInfoImpl convertTo(SeaChatAttInfo from) {
		SeaChatAttInfoImpl to = new SeaChatAttInfoImpl();
		to.attachmentcontenttype = from.attachmentcontenttype;
		to.attachmentfileext = from.attachmentfileext;
		to.attachmentfileId = from.attachmentfileId;
		to.attachmentname = from.attachmentname;
		to.attachmentorigin = from.attachmentorigin;
		to.attachmentsize = from.attachmentsize;
		to.attid = from.attid;
		to.client = from.client;
		to.createtime = from.createtime;
		to.userid = from.userid;
		return to;
	}

	/**
	 * Unboxes the collected group ids for deleteGroups. It is only called with a non-empty list.
	 */
	private int[] convertTo(List<Integer> from) {
		int[] to = new int[from.size()];
		for (int i = 0; i < from.size(); i++) {
			to[i] = from.get(i);
		}
		return to;
	}

}
