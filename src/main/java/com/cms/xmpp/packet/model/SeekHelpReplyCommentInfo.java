/*
 * Models a comment on a help-request reply and serializes it as an askhelpcomment element.
 * Identity, timing, client and author fields become attributes when set, meaning numbers above
 * zero and strings that are not null. The comment text alone goes into a nested commentcontent
 * child element after passing through the inherited convertXMLKeyword. Private fields use getters
 * and setters, while the author and SMS reminder fields are public and are assigned directly.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SeekHelpReplyCommentInfo extends BaseModel {

	public static final String ELEMENT_NAME = "askhelpcomment";
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_REPLY_ID = "replyid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_COMMENT_TIME = "commenttime";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_ATT_IDS = "attachmentids";
	
	public static final String ATTRIBUTE_smsremindreplyer = "smsremindreplyer";
	public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids";
	
	/**
	 * These ids are written only when positive, so 0 marks them unset.
	 */
	private int id;	//int
	private int replyid;	//int
	private int userid;	//int
	private String commenttime; // date
	private int isdel;
	private String commentcontent;
	private String updatetime;
	/**
	 * Defaults to 3, so a new comment carries client 3 unless the value is changed to zero or
	 * below.
	 */
	private int client = 3;
	private String attachmentids;
	
	public int smsremindreplyer;
	public String smsreminduserids;

	/**
	 * These author fields are written after the attachment ids; sex is written only when positive.
	 */
	public String avatar;
	public String username;
	public int sex;
	public int getId() {
		return id;
	}
	
	
	
	public void setId(int id) {
		this.id = id;
	}	
	public int getReplyId() {
		return replyid;
	}
	public void setReplyId(int replyId) {
		this.replyid = replyId;
	}
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userId) {
		this.userid = userId;
	}
	/**
	 * Names the child element that carries the comment text, not an attribute.
	 */
	public static final String FIELD_COMMENT_CONTENT = "commentcontent";
	public String getCommentContent() {
		return commentcontent;
	}
	public void setCommentContent(String commentContent) {
		this.commentcontent = commentContent;
	}
	public String getCommentTime() {
		return commenttime;
	}
	public void setCommentTime(String commentTime) {
		this.commenttime = commentTime;
	}
	public int getIsDel() {
		return isdel;
	}
	public void setIsDel(int isDel) {
		this.isdel = isDel;
	}
	public String getUpdateTime() {
		return updatetime;
	}
	public void setUpdateTime(String updateTime) {
		this.updatetime = updateTime;
	}
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	
	public String getAttachmentids() {
		return attachmentids;
	}
	public void setAttachmentids(String attachmentids) {
		this.attachmentids = attachmentids;
	}
	@Override
	public String toXML() {
		StringBuilder sbXml = new StringBuilder();
		sbXml.append(String.format("<%s", ELEMENT_NAME));
		if(id > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_ID, id);
		if(replyid > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_REPLY_ID, replyid);
		if(userid > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_USER_ID, userid);
		if(commenttime != null)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_COMMENT_TIME, commenttime);
		if(isdel > 0)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_IS_DEL, isdel);
		if(updatetime != null)
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_UPDATE_TIME, updatetime);
		if(client > 0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_CLIENT, client);
		}
		if(attachmentids != null){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_ATT_IDS, attachmentids);
		}
		// These constants are declared at the end of the class; Java resolves static fields by
		// name, so their position does not matter.
		if(username != null){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_USERNAME, username);
		}
		if(avatar != null){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_AVATAR, avatar);
		}
		if(sex > 0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_SEX, sex);
		}	
		
		if(smsremindreplyer>0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_smsremindreplyer, smsremindreplyer);
		}
		if(smsreminduserids != null){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_smsreminduserids, smsreminduserids);
		}
		// Any non-null text, even "", opens a body and writes the commentcontent child; only a
		// null text gives a self-closing element.
		if(commentcontent != null){
			sbXml.append(">");
			sbXml.append(String.format("<%s>%s</%s>", FIELD_COMMENT_CONTENT,
					convertXMLKeyword(commentcontent), FIELD_COMMENT_CONTENT));
			sbXml.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sbXml.append("/>");
		}
		return sbXml.toString();
	}

	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
}
