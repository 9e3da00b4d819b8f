/*
 * Describes one user to be alerted about a request and writes it as a self-closing alertuser
 * element. Numeric fields are written only when greater than zero, and string fields only when
 * non-null. username, avatar and sex are public fields with no accessors, but toXML writes them
 * after the other attributes.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 提醒用户信息
 */
public class RequestAlertUserInfo extends BaseModel {

	public static final String ELEMENT_NAME = "alertuser";
	public static final String ATTRIBUTE_REQUEST_ID = "requestid";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_REPLY_DATE = "replydate";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_LOOKTIME = "looktime";
	
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";
	
	private long requestid; // 请求id
	private int userid; // 用户id
	private String replydate; // 回复时间
	private int isread; // 阅读状态
	private int sort;
	/**
	 * Starts at 3 rather than 0, so toXML writes a client attribute for a fresh object. The
	 * attribute drops out only when client is set to 0 or below.
	 */
	private int client = 3; // 客户端类型
	private String looktime;

	/**
	 * Public fields with no accessors, so callers set them directly. toXML writes each one only
	 * when it is non-null, or greater than zero for sex.
	 */
	public String username; // 用户名
	public String avatar; // 头像
	public int sex; // 性别
	
	public RequestAlertUserInfo() {

	}

	public long getRequestId() {
		return requestid;
	}

	public void setRequestId(long requestid) {
		this.requestid = requestid;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public String getReplyDate() {
		return replydate;
	}

	public void setReplyDate(String replydate) {
		this.replydate = replydate;
	}

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isread) {
		this.isread = isread;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getLooktime() {
		return looktime;
	}

	public void setLooktime(String looktime) {
		this.looktime = looktime;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", RequestAlertUserInfo.ELEMENT_NAME));
        // Every numeric check here is > 0, so zero and negative values are both left out. For
        // example, isread=0 writes no isread attribute, while isread=1 writes one. The attribute
        // order is requestid, userid, replydate, isread, sort, client, looktime, then username,
        // avatar, sex.
        if(requestid > 0){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_REQUEST_ID, requestid);
        }
        if(userid > 0){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_USER_ID, userid);
        }
        if(replydate != null){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_REPLY_DATE, replydate);
        }
        if(isread > 0){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_IS_READ, isread);
        }
        if(sort > 0){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_SORT, sort);
        }
        if(client > 0){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_CLIENT, client);
        }
        if(looktime != null){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_LOOKTIME, looktime);
        }

        if(username != null){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_USERNAME, username);
        }
        if(avatar != null){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_AVATAR, avatar);
        }
        if(sex > 0){
        	GenerateSimpleXmlAttribute(sb, RequestAlertUserInfo.ATTRIBUTE_SEX, sex);
        }
        // The element is always self-closing. With only the default client set, it holds just that
        // one attribute.
        sb.append("/>");
		return sb.toString();
	}
}
