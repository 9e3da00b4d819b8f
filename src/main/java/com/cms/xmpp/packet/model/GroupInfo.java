/*
 * Describes one contact group and writes it as a group element. Its attributes come from the set
 * fields, and its body, if any, is the friend elements of its members. addFriend appends to an
 * internal list that toXML walks in insertion order, calling each GroupFriendInfo's own toXML.
 * GroupsInfo in turn nests these group elements.
 */
package com.cms.xmpp.packet.model;

import android.text.TextUtils;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends BaseModel {
	public static final String ELEMENT_NAME        = "group";
	public static final String ATTRIBUTE_GROUP_ID = "id";
	public static final String ATTRIBUTE_GROUP_NAME = "name";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_USER_IdS = "uids";
	private int                   groupId;
	private String                groupName;
	private int                   sort;
	// 所属用户Id
	private int                   userid;
	//修改时间
	private String                updatetime;
	//是否删除
	private int                   isdel;
	/**
	 * Final and created once, so getFriends hands back the live list and any change made through
	 * it shows up in the next toXML; a null entry would throw NullPointerException there.
	 */
	private final List<GroupFriendInfo> friends    = new ArrayList<GroupFriendInfo>();
	//以逗号“,”隔开
	private String                uids;
	/**
	 * @return the groupId
	 */
	public int getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return the sort
	 */
	public int getSort() {
		return sort;
	}

	/**
	 * @param sort the sort to set
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}

	public List<GroupFriendInfo> getFriends() {
		return this.friends;
	}

	public void addFriend(GroupFriendInfo friend) {
		this.friends.add(friend);
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}
	/**
	 * Stored and sent exactly as given; nothing here splits or checks the comma-separated ids.
	 */
	public String getUids() {
		return uids;
	}

	public void setUids(String uids) {
		this.uids = uids;
	}

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("<%s", ELEMENT_NAME));
		if (groupId > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_GROUP_ID, groupId);
		}
		// The name must be non-empty, while updatetime below only needs to be non-null, so an
		// empty updatetime still produces an attribute.
		if (null != groupName && !groupName.isEmpty()) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_GROUP_NAME, groupName);
		}
		if (sort > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_SORT, sort);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_USER_ID, userid);
		}
		if (null != updatetime) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_IS_DEL, isdel);
		}
		// TextUtils.isEmpty treats null and length 0 alike, so only a non-empty id list is
		// written.
		if (!TextUtils.isEmpty(uids)) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_USER_IdS, uids);
		}


		// The choice rests on list size, not on output: friends whose ids are all zero or less
		// write nothing, which leaves an open and a close group tag with nothing between them.
		if (friends.size() > 0) {
			builder.append(">");
			for (GroupFriendInfo entry : friends) {
				builder.append(entry.toXML());
			}
			builder.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			builder.append("/>");
		}
		return builder.toString();
	}
}
