/*
 * Holds one chat group's fields and serializes them as a single self-closing <group> element, each
 * field becoming an attribute through the base class helper. Integer fields are written only when
 * greater than zero and string fields only when non-null, so a freshly built object gives
 * "<group/>". Callers fill it through the setters and then call toXML; nothing is checked on the
 * way in.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class ChatGroupInfo extends BaseModel {
	public static final String ELEMENT_NAME = "group";
	public static final String ELEMENT_NAMES = "groups";

	public static final String ATTRIBUTE_GROUP_ID = "groupid";
	public static final String ATTRIBUTE_DELETED = "deleted";
	public static final String ATTRIBUTE_GROUP_NAME = "groupname";
	public static final String ATTRIBUTE_CREATE_USERID = "createuserid";
	public static final String ATTRIBUTE_GROUP_AVATOR = "groupavator";
	public static final String ATTRIBUTE_USERIDS = "userids";
	public static final String ATTRIBUTE_CREATE_TIME = "createtime";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_USER_COUNT = "count";
	public static final String ATTRIBUTE_USERIDS_DELETED = "useridsdeleted";
	/**
	 * 群id
	 */
	private int groupId;
	/**
	 * 0 未删除 1已删除
	 */
	private int isDeleted;
	/**
	 * 群名称
	 */
	private String groupName;
	/**
	 * 创建人id
	 */
	private int createUserId;
	/**
	 * 群头像
	 */
	private String groupAvator;
	/**
	 * 加入群的人员id
	 */
	private String groupUserIds;
	/**
	 * 删除群的人员id
	 */
	private String groupUserIdsDeleted;
	/**
	 * 创建时间
	 */
	private String createTime;
	/**
	 * 更新时间
	 */
	private String updateTime;

	/**
	 * 群人数
	 */
	private int userCount;

	public int getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(int createUserId) {
		this.createUserId = createUserId;
	}

	public String getGroupAvator() {
		return groupAvator;
	}

	public void setGroupAvator(String groupAvator) {
		this.groupAvator = groupAvator;
	}

	public String getGroupUserIds() {
		return groupUserIds;
	}

	public void setGroupUserIds(String groupUserIds) {
		this.groupUserIds = groupUserIds;
	}

	public String getGroupUserIdsDeleted() {
		return groupUserIdsDeleted;
	}

	public void setGroupUserIdsDeleted(String groupUserIdsDeleted) {
		this.groupUserIdsDeleted = groupUserIdsDeleted;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Attributes come out in this fixed order: groupid, groupname, createuserid, groupavator,
	 * userids, useridsdeleted, createtime, updatetime, deleted, count. This is not the order in
	 * which the constants are declared.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// A group id of zero or less is omitted, so this element can never carry groupid 0.
		if (this.groupId > 0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUP_ID, this.groupId);
		if (this.groupName != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUP_NAME, this.groupName);
		if (this.createUserId > 0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATE_USERID, this.createUserId);
		if (this.groupAvator != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUP_AVATOR, this.groupAvator);
		// Member id lists pass through as one opaque string; an empty string is still handed to
		// the helper, since only null is skipped.
		if (this.groupUserIds != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERIDS, this.groupUserIds);
		if (this.groupUserIdsDeleted != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERIDS_DELETED, this.groupUserIdsDeleted);
		if (this.createTime != null)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATE_TIME, this.createTime);
		if (this.updateTime != null) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, this.updateTime);
		}
		// Because only positive values are written, the not-deleted state 0 is expressed only by
		// leaving the deleted attribute out.
		if (this.isDeleted > 0)
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DELETED, this.isDeleted);
		// Likewise userCount 3 adds a count attribute, while 0 adds nothing.
		if (this.userCount > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_COUNT, this.userCount);
		}
		sb.append("/>");
		return sb.toString();
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
