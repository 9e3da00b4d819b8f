/*
 * Serializes one comment as a "comment" element. The ids, creation time, client and the author's
 * display fields (username, avatar, sex) become attributes. The comment text goes into a
 * "dailycontent" child element when present. The element is always closed with a separate tag, so
 * a comment without text still gives an opening and closing pair. username, avatar and sex are
 * public and set directly; the rest go through getters and setters.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class DailyCommentInfo extends BaseModel{
	
	public static final String ELEMENT_NAME = "comment";
	
	public static final String ATTRIBUTE_COMMENT_ID = "id";
	public static final String ATTRIBUTE_DAILY_ID = "did";
	public static final String ATTRIBUTE_USER_ID = "uid";
	public static final String ATTRIBUTE_CREATE_TIME = "ctime";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String FIELD_DAILY_CONTENT = "dailycontent";
	
	private long commentId;
	private long dailyId;
	private int userId;
	/**
	 * createTime is kept as a String; this class does no date parsing or formatting.
	 */
	private String createTime;
	/**
	 * client defaults to 3, so client 3 is emitted unless a caller sets it to 0 or less.
	 */
	private int client = 3;
	private String comment;
	
	public String username;
	public String avatar;
	public int sex;
	
	public long getCommentId() {
		return commentId;
	}
	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}
	public long getDailyId() {
		return dailyId;
	}
	public void setDailyId(long dailyId) {
		this.dailyId = dailyId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getClient() {
		return client;
	}
	public void setClient(int client) {
		this.client = client;
	}
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Each id is written only when positive. For example, commentId 10, dailyId 0 and userId 7
		// with the default client give id, uid and client attributes but no did.
		if(commentId > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COMMENT_ID,commentId);
		}
		if(dailyId > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DAILY_ID,dailyId);
		}
		if(userId > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID,userId);
		}
		if(createTime != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATE_TIME,createTime);
		}
		if(client > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}
		if(username != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		}
		if(avatar != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		}
		// A sex value of 0 is left out, so only positive codes reach the output.
		if(sex > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		}
		sb.append(">");
		// The text child is skipped when comment is null, leaving nothing between the opening and
		// closing tags.
		if(comment != null){
			GenerateSimpleXmlChild(sb, FIELD_DAILY_CONTENT, comment);
		}
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}
}
