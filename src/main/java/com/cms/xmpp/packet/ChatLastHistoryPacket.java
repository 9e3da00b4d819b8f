/*
 * Builds a Smack IQ for the mos:iq:messagehistory namespace. Its query element has optional
 * userid, messageid, isloadUnreadMsgCount and grouptime attributes, then a groups wrapper of
 * ChatGroupInfo entries and a wrapper of ChatLastHistoryInfo entries. Entries are added through
 * addGroup and addHistory, and both lists are read back through read-only views.
 */
package com.cms.xmpp.packet;

import android.text.TextUtils;

import com.cms.xmpp.packet.model.ChatGroupInfo;
import com.cms.xmpp.packet.model.ChatLastHistoryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ChatLastHistoryPacket extends IQ {

	public static final String ELEMENT_NAME = "query";

	public static final String NAME_SPACE = "mos:iq:messagehistory";

	public int isloadUnreadMsgCount;

	private String groupTime;

	private long messageId;

	/**
	 * Final and created in both constructors, so the add methods and serialization never see a
	 * null list.
	 */
	private final List<ChatLastHistoryInfo> histories;

	private final List<ChatGroupInfo> groups;

	private int userId;

	public void addHistory(ChatLastHistoryInfo history) {
		this.histories.add(history);
	}

	public void addGroup(ChatGroupInfo group) {
		this.groups.add(group);
	}

	/**
	 * Returns an unmodifiable view backed by the live list, so later additions are visible through
	 * it but callers cannot change the list.
	 */
	public List<ChatLastHistoryInfo> getHistorys() {
		return Collections.unmodifiableList(this.histories);
	}

	public List<ChatGroupInfo> getGroups() {
		return Collections.unmodifiableList(this.groups);
	}

	public ChatLastHistoryPacket() {
		histories = new ArrayList<ChatLastHistoryInfo>();
		groups = new ArrayList<ChatGroupInfo>();
	}

	public ChatLastHistoryPacket(int userId) {
		histories = new ArrayList<ChatLastHistoryInfo>();
		groups = new ArrayList<ChatGroupInfo>();
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getMessageId() {
		return messageId;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public String getGroupTime() {
		return groupTime;
	}

	public void setGroupTime(String groupTime) {
		this.groupTime = groupTime;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		if (userId > 0)
			sb.append(String.format(" userid=\"%s\"", userId));

		if (messageId > 0)
			sb.append(String.format(" messageid=\"%s\"", messageId));

		if (isloadUnreadMsgCount > 0)
			sb.append(String.format(" isloadUnreadMsgCount=\"%s\"", isloadUnreadMsgCount));

		// TextUtils.isEmpty skips both null and an empty string.
		if (!TextUtils.isEmpty(groupTime))
			sb.append(String.format(" grouptime=\"%s\"", groupTime));

		sb.append(">");

		// Each list's monitor is held while it is read. Groups always come before histories, and
		// an empty list writes no wrapper at all.
		synchronized (this.groups) {
			if (!this.groups.isEmpty()) {
				sb.append(String.format("<%s>", "groups"));
				for (ChatGroupInfo group : this.groups)
					sb.append(group.toXML());

				sb.append(String.format("</%s>", "groups"));
			}
		}

		synchronized (this.histories) {
			if (!this.histories.isEmpty()) {
				// The wrapper name comes from ChatLastHistoryInfo.ELEMENT_NAMES rather than a
				// literal here.
				sb.append(String.format("<%s>", ChatLastHistoryInfo.ELEMENT_NAMES));
				for (ChatLastHistoryInfo history : this.histories)
					sb.append(history.toXML());
				sb.append(String.format("</%s>", ChatLastHistoryInfo.ELEMENT_NAMES));

			}
		}

		sb.append(String.format("</%s>", ELEMENT_NAME));

		return sb.toString();
	}
}
