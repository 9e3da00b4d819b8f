/*
 * Carries an announcement with its author details, visibility flags, text and related lists, and
 * serialises it to an announcement element. toXML first writes the scalar fields as attributes on
 * the opening tag. It then closes that tag and appends title, content and atts as child elements,
 * followed by the wrapped announcementviewusers and attachments lists, whose items render
 * themselves. Unlike the list models, this element is always written as an open/close pair, even
 * when it has no children.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementInfo extends BaseModel {
	public static final String ELEMENT_NAME = "announcement";
	public static final String ELEMENT_TITLE = "title";
	public static final String ELEMENT_CONTENT = "content";
	public static final String ELEMENT_ATT_IDS = "atts";

	public static final String ELEMENT_ANNOUNCEMENT_VIEW_USERS = "announcementviewusers";
	public static final String ELEMENT_ATTACHMENT_INFO = "attachments";

	public static final String ATTRIBUTE_ANNOUNCEMENT_ID = "announcementid";
	public static final String ATTRIBUTE_CREATE_USER_ID = "createuserid";
	public static final String ATTRIBUTE_CREATE_TIME = "createtime";
	public static final String ATTRIBUTE_TYPE_ID = "typeid";
	public static final String ATTRIBUTE_USER_IDS = "userids";

	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_IS_ALL_USER = "isalluser";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_createusername = "createusername";
	public static final String ATTRIBUTE_AVATAR = "createuseravatar";
	public static final String ATTRIBUTE_SEX = "createusersex";
	public static final String ATTRIBUTE_issendsmsremind = "issmsremind";
	public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids";

	public int announcementId;
	public int createuserid;
	public String createusername;
	public String createuseravatar;
	public int createusersex;
	public String createtime;
	public int typeId;
	public String title;
	public String userids;
	public String updatetime;
	public int isdel;
	public int isalluser;

	public String content;
	public String attIds;
	public int issendsmsremind; 
	public String smsreminduserids; 

	/**
	 * Both lists are final and start empty, so callers fill them with add rather than replacing
	 * them, and toXML never meets a null list.
	 */
	public final List<AnnouncementViewUserInfo> announcementViewUsers = new ArrayList<AnnouncementViewUserInfo>();
	public final List<AnnoucementAttachmentInfo> attachments = new ArrayList<AnnoucementAttachmentInfo>();

	@Override
	public String toXML() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(String.format("<%s", ELEMENT_NAME));
		// The announcement id is written for any non-zero value, negatives included, but every
		// other int field below needs a positive value; a createuserid of -1 is therefore dropped.
		if (announcementId != 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_ANNOUNCEMENT_ID,
					announcementId);
		}
		if (createuserid > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CREATE_USER_ID,
					createuserid);
		}
		if (createtime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_CREATE_TIME,
					createtime);
		}

		if (typeId > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_TYPE_ID, typeId);
		}

		if (userids != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_USER_IDS, userids);
		}

		if (updatetime != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_UPDATE_TIME,
					updatetime);
		}

		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_DEL, isdel);
		}
		if (isalluser > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_IS_ALL_USER, isalluser);
		}
		if (createusername != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_createusername,
					createusername);
		}
		if (createuseravatar != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_AVATAR,
					createuseravatar);
		}
		if (createusersex > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_SEX, createusersex);
		}
		// The reminder flag and the reminder user id list are checked separately: smsreminduserids
		// is written whenever it is non-null, even if issendsmsremind is 0.
		if(issendsmsremind > 0) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_issendsmsremind,issendsmsremind);
		}
		if(smsreminduserids != null) {
			GenerateSimpleXmlAttribute(buffer, ATTRIBUTE_smsreminduserids,smsreminduserids);	
		}
		// The opening tag is closed here unconditionally, so every attribute must be added above
		// this point and every child element below it.
		buffer.append(">");

		if (title != null) {
			GenerateSimpleXmlChild(buffer, ELEMENT_TITLE, title);
		}

		if (content != null) {
			GenerateSimpleXmlChild(buffer, ELEMENT_CONTENT, content);
		}

		if (attIds != null) {
			GenerateSimpleXmlChild(buffer, ELEMENT_ATT_IDS, attIds);
		}

		// Each list gets its wrapper element only when it has entries; an empty list leaves no
		// trace, not even an empty wrapper.
		if (announcementViewUsers.size() > 0) {
			buffer.append(String.format("<%s>",
					ELEMENT_ANNOUNCEMENT_VIEW_USERS));
			for (AnnouncementViewUserInfo entity : announcementViewUsers) {
				buffer.append(entity.toXML());
			}
			buffer.append(String.format("</%s>",
					ELEMENT_ANNOUNCEMENT_VIEW_USERS));
		}

		if (attachments.size() > 0) {
			buffer.append(String.format("<%s>", ELEMENT_ATTACHMENT_INFO));
			for (AnnoucementAttachmentInfo entity : attachments) {
				buffer.append(entity.toXML());
			}
			buffer.append(String.format("</%s>", ELEMENT_ATTACHMENT_INFO));
		}
		buffer.append(String.format("</%s>", ELEMENT_NAME));
		return buffer.toString();
	}
}
