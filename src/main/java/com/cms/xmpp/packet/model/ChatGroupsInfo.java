/*
 * Serializes a list of groups as one <groups> element. Its flag and id attributes come first,
 * followed by each added ChatGroupInfo rendered as its own <group/> element. With an empty list
 * the element is self-closing; otherwise it is opened, filled in insertion order and closed.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "groups";

	/**
	 * 群id
	 */
	public static final String ATTRIBUTE_GROUP_ID = "groupid";
	
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";

	/**
	 * Unlike the other ids, groupId is a public field with no accessor. toXML still writes it
	 * under the same positive-only rule.
	 */
	public int groupId;

	private int isDelete;
	private int isAdd;
	private int isEdit;

	private int userId;

	private List<ChatGroupInfo> chatGroupInfos = new ArrayList<ChatGroupInfo>();

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public int getIsAdd() {
		return isAdd;
	}

	public void setIsAdd(int isAdd) {
		this.isAdd = isAdd;
	}

	public int getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * The returned list is the live backing list, so changes made through it show up in the next
	 * toXML call.
	 */
	public List<ChatGroupInfo> getChatGroupInfos() {
		return chatGroupInfos;
	}

	public void addChatGroupInfo(ChatGroupInfo groupInfo) {
		this.chatGroupInfos.add(groupInfo);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Zero or negative values are omitted, so a cleared flag is never written as 0.
		if (this.isDelete > 0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, this.isDelete);
		if (this.isAdd > 0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, this.isAdd);
		if (this.isEdit > 0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, this.isEdit);
		if (this.userId > 0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, this.userId);
		if (this.groupId > 0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUP_ID, this.groupId);

		if (chatGroupInfos.size() > 0) {
			sb.append(">");
			for (ChatGroupInfo entry : chatGroupInfos) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else
			sb.append("/>");

		return sb.toString();
	}
}
