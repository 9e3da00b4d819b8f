/*
 * Holds one forum group and turns it into a self-closing forumgroup element through toXML.
 * groupId, sort and isDel are written only when greater than zero, and groupName and updateTime
 * only when not null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One forum group.
 */
public class ForumGroupInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "forumgroup";
	public static final String ATTRIBUTE_GROUPID = "groupid";
	public static final String ATTRIBUTE_GROUPNAME = "groupname";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_ISDEL = "isdel";

	private int groupId;
	private String groupName;
	private int sort;
	private String updateTime;
	private int isDel;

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

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (groupId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUPID, groupId);
		if (groupName != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_GROUPNAME, groupName);
		// A sort of 0 is left out of the output. A group sorted at position 0 looks, in the XML,
		// the same as one with no sort set.
		if (sort > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
		if (updateTime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updateTime);
		// isDel follows the same rule, so a group that is not deleted (0) has no isdel attribute.
		if (isDel > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEL, isDel);
		sb.append("/>");
		return sb.toString();
	}
}
