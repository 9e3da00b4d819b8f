/*
 * Serializes one task comment into a taskcomment XML element. Ids, flags and text fields are set
 * through accessors or, for the author display and SMS reminder fields, by direct assignment to
 * public fields. toXML then writes each set field as an attribute in a fixed order and puts the
 * comment text in a nested commentcontent child element.
 */
package com.cms.xmpp.packet.model;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.BaseModel;

import java.util.List;

@Deprecated
public class TaskCommentInfo extends BaseModel {
	public static final String ELEMENT_NAME = "taskcomment";

	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_REPLY_ID = "replyid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_COMMENT_TIME = "commenttime";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";	
	
	public static final String FIELD_COMMENT_CONTENT = "commentcontent";
	public static final String ATTRIBUTE_smsremindreplyer = "smsremindreplyer";

	public static final String ATTRIBUTE_smsreminduserids = "smsreminduserids";

	private int id;
	private int replyid;
	private int userid;
	/**
	 * The author display fields and SMS reminder fields are public and have no accessors, so
	 * callers assign them directly.
	 */
	public String username;
	public String avatar;
	public int sex;
	private String commentcontent;
	private String commenttime;
	private int isdel;
	private String updatetime;
	/**
	 * Defaults to 3, so the client attribute is written unless set to zero or below.
	 */
	private int client = 3;
	/**
	 * Passed as the attachmentids attribute whenever non-null, so an empty string still produces
	 * the attribute.
	 */
	private String attachmentids;
	public int smsremindreplyer;
	public String smsreminduserids;
	

	public static final String ATTRIBUTE_ATT_IDS = "attachmentids";
	
	private List<Attachment> atts;

	public List<Attachment> getAtts() {
		return atts;
	}

	public void setAtts(List<Attachment> atts) {
		this.atts = atts;
	}
  
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReplyId() {
		return replyid;
	}

	public void setReplyId(int replyid) {
		this.replyid = replyid;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getCommentContent() {
		return commentcontent;
	}

	public void setCommentContent(String commentcontent) {
		this.commentcontent = commentcontent;
	}

	public String getCommentTime() {
		return commenttime;
	}

	public void setCommentTime(String commenttime) {
		this.commenttime = commenttime;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isdel) {
		this.isdel = isdel;
	}

	public String getUpdateTime() {
		return updatetime;
	}

	public void setUpdateTime(String updatetime) {
		this.updatetime = updatetime;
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
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Numeric fields are written only when above zero and string fields only when non-null, so
		// an id of 0 and a null commenttime both leave their attributes out.
		if(id>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ID, id);
		}
		if(replyid>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REPLY_ID, replyid);
		}
		if(userid>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
		}
		if(commenttime!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COMMENT_TIME, commenttime);
		}
		if(isdel>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if(updatetime!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		
		if(attachmentids!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATT_IDS, attachmentids);
		}
		
		
		if(client>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}

		if(username!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		}
		
		if(avatar!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		}

		if(sex>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		}


		// smsremindreplyer follows the numeric rule, so 1 is written and 0 is dropped;
		// smsreminduserids is written for any non-null string.
		if(smsremindreplyer>0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_smsremindreplyer, smsremindreplyer);
		}
		if(smsreminduserids!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_smsreminduserids, smsreminduserids);
		}
		
		// The comment text decides the element shape: non-null text, even an empty string, opens
		// the element and adds one commentcontent child whose text goes through convertXMLKeyword;
		// null text self-closes the element.
		if(commentcontent!=null){
			sb.append(">");
			sb.append(String.format("<%s>%s</%s>", FIELD_COMMENT_CONTENT, convertXMLKeyword(commentcontent), FIELD_COMMENT_CONTENT));
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sb.append("/>");
		}
		
		return sb.toString();
	}

}
