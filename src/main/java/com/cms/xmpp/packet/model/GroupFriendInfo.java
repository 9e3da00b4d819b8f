/*
 * Holds a user id and group id pair and writes it as a self-closing friend element, whose uid and
 * gid attributes each appear only when positive; GroupInfo nests these inside its group element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class GroupFriendInfo extends BaseModel {
	public static final String ELEMENT_NAME       = "friend";
	public static final String ATTRIBUTE_USER_ID  = "uid";
	public static final String ATTRIBUTE_GROUP_ID = "gid";
	private int                userId;
	private int                groupId;

	public GroupFriendInfo(){

	}
	/**
	 * Sets only the user id; groupId stays 0 and is therefore left out of the XML.
	 */
	public GroupFriendInfo(int id){
		this.userId = id;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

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

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		// With neither id positive the result is the empty string, not an empty element, so a
		// parent adds nothing for this entry; for example, userId 5 and groupId 0 give a friend
		// element with uid only.
		if (userId > 0 || groupId > 0) {
			builder.append(String.format("<%s", ELEMENT_NAME));

			if (userId > 0) {
				GenerateSimpleXmlAttribute(
						builder,
						ATTRIBUTE_USER_ID, userId);
			}

			if (groupId > 0) {
				GenerateSimpleXmlAttribute(
						builder,
						ATTRIBUTE_GROUP_ID, groupId);
			}

			builder.append(" />");
		}

		return builder.toString();
	}
}
