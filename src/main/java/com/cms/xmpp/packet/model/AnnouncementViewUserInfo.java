/*
 * Records that one user viewed an announcement, along with that user's name, avatar and sex, and
 * renders it as a self-closing announcementviewuser element. The announcement id, user id and view
 * time are private fields behind getters and setters, while name, avatar and sex are public
 * fields. toXML reads both kinds directly.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class AnnouncementViewUserInfo extends BaseModel {

	public static final String ELEMENT_NAME = "announcementviewuser";

	public static final String ATTRIBUTE_ANNOUNCEMENT_ID = "announcementid";

	public static final String ATTRIBUTE_USER_ID = "userid";
	
	public static final String ATTRIBUTE_USERNAME = "username";
	
	public static final String ATTRIBUTE_AVATAR = "avatar";
	
	public static final String ATTRIBUTE_VIEW_DATE = "viewtime";
	
	public static final String ATTRIBUTE_SEX = "sex";


	private int announcementId;

	private int userId;
	private String viewTime;
	public String userName;
	public String avatar;
	public int sex;
	
	public String getViewTime() {
		return viewTime;
	}

	public void setViewTime(String viewTime) {
		this.viewTime = viewTime;
	}

	public int getAnnouncementId() {
		return announcementId;
	}

	public void setAnnouncementId(int announcementId) {
		this.announcementId = announcementId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("<%s", ELEMENT_NAME));
		// Both ids are written when non-zero, negatives included, whereas sex needs a positive
		// value; a sex of 0 counts as unset and is omitted.
		if (announcementId != 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ANNOUNCEMENT_ID,
					announcementId);
		}
		if (userId != 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USER_ID,
					userId);
		}
		// viewTime, userName and avatar are skipped only when null, so an empty string still
		// produces its attribute.
		if (viewTime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_VIEW_DATE,
					viewTime);
		}
		
		if (userName != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USERNAME,
					userName);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_AVATAR,
					avatar);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_SEX,
					sex);
		}
		buffer.append("/>");
		return buffer.toString();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
