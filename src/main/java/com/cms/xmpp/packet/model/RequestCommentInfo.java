/*
 * Builds the XML for one request comment. Identifiers, times, author details and SMS reminder
 * settings become optional attributes, and the comment text, when present, becomes the only child
 * element. RequestCommentsInfo appends each instance's toXML output into its own body, but this
 * toXML reads only this object's fields.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class RequestCommentInfo extends BaseModel {
	public static final String ELEMENT_NAME = "requestcomment";

	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_REPLY_ID = "replyid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_COMMENT_TIME = "commenttime";

	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_CLIENT = "client";


	public static final String ATTRIBUTE_ATT_IDS = "attachmentids";
	public static final String ATTRIBUTE_USERNAME = "username";	
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_smsremindreplyer = "smsremindreplyer";
	public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids";
	
	public static final String FIELD_COMMENT_CONTENT = "commentcontent";
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	private int id;
	
	public int getReplyId() {
		return replyid;
	}
	public void setReplyId(int replyid) {
		this.replyid = replyid;
	}
	private int replyid;
	
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userid) {
		this.userid = userid;
	}
	private int userid;
	
	public String getCommentContent() {
		return commentcontent;
	}
	public void setCommentContent(String commentcontent) {
		this.commentcontent = commentcontent;
	}
	private String commentcontent;
	
	public String getCommentTime() {
		return commenttime;
	}
	public void setCommentTime(String commenttime) {
		this.commenttime = commenttime;
	}
	private String commenttime;
	
	public int getIsDel() {
		return isdel;
	}
	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}
	private int isdel;
	
	public String getUpdateTime() {
		return updatetime;
	}
	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
	}
	private String updatetime;

	/**
	 * Defaults to 3, so client is written unless it is set to zero or below.
	 */
	private int client = 3;
	
	public int getClient() {
		return client;
	}
	public void setClient(int _client) {
		client = _client;
	}

	/**
	 * Written under the attachmentids attribute name.
	 */
	private String attIds;
	
	public String getAttIds() {
		return attIds;
	}
	public void setAttIds(String attids) {
		this.attIds = attids;
	}
	
	/**
	 * These five fields are public and have no accessors; toXML reads them directly. As with the
	 * other fields, the strings are skipped when null, and sex and smsremindreplyer are skipped at
	 * zero or below.
	 */
	public String username;
	
	public String avatar;
	
	public int sex;
	
	public int smsremindreplyer;
	
	public String smsreminduserids;
	

	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
	    sb.append(String.format("<%s", ELEMENT_NAME));

		// Attributes come out in this fixed order. An int is skipped at zero or below, and a
		// string is skipped only when null, so an empty username or avatar is still written.
		if (id > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		}
		if(replyid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_ID, replyid);
		}
		if (userid  > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		}
		if (commenttime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COMMENT_TIME, commenttime);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (client > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		if (attIds != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATT_IDS, attIds);
		}
		if (username != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		}
		if (smsremindreplyer > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_smsremindreplyer, smsremindreplyer);
		}
		if (smsreminduserids != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_smsreminduserids, smsreminduserids);
		}
		// Only the comment text decides between a body and a self-closing tag. Example:
		// commentcontent "ok" gives the start tag and attributes, then ">", a commentcontent
		// element holding the convertXMLKeyword result for "ok", and the closing tag. With
		// commentcontent null, the same attributes end in "/>".
		if (commentcontent != null) {
			 sb.append(">");
			 sb.append(String.format("<%s>%s</%s>", FIELD_COMMENT_CONTENT, convertXMLKeyword(commentcontent), FIELD_COMMENT_CONTENT));
			 sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
	        sb.append("/>");
		}
		
		return sb.toString();
	}
}
