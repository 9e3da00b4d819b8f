/*
 * Serializes a group's membership change as a <groupusers> element. The flags and ids become
 * attributes, and any ChatGroupUserInfo entries added through addChatGroupInfo are nested inside
 * in insertion order. With no entries the element closes itself, so the attributes alone can be
 * sent.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupUsersInfo extends BaseModel{
	public static final String ELEMENT_NAME = "groupusers";
	
	public static final String ATTRIBUTE_GROUP_ID = "groupid";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	
	public static final String ATTRIBUTE_maxid = "maxid";
	public static final String ATTRIBUTE_nums = "nums";
	
	public int maxid;
	public int nums;
	
	private int groupId;
	private int isAdd;
	private int isDelete;
	
	private List<ChatGroupUserInfo> chatGroupUserInfos=new ArrayList<ChatGroupUserInfo>();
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

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * Returns the backing list itself, so entries added or removed through it change what toXML
	 * writes.
	 */
	public List<ChatGroupUserInfo> getChatGroupInfos() {
		return chatGroupUserInfos;
	}

	public void addChatGroupInfo(ChatGroupUserInfo groupUser) {
		this.chatGroupUserInfos.add(groupUser);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Each integer is written only when positive, in the order isdel, isadd, groupid, maxid,
		// nums.
		if(this.isDelete>0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, this.isDelete);
		if(this.isAdd>0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, this.isAdd);
		if(this.groupId>0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUP_ID, this.groupId);
		if(this.maxid>0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_maxid, this.maxid);
		if(this.nums>0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_nums, this.nums);
		
		
		// Having children switches the element from self-closing to an open tag with a matching
		// close tag. Each entry's toXML output is appended verbatim.
		if (chatGroupUserInfos.size() > 0)
		{
			sb.append(">");
			for (ChatGroupUserInfo entry : chatGroupUserInfos)
			{
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
			sb.append("/>");

		return sb.toString();
	}
	
}
