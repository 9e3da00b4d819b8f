/*
 * Holds one participant's entry for an exchange meeting and renders it as a single self-closing
 * exchangemeetinguser XML element. Setters fill plain fields. toXML then reads them in a fixed
 * order and passes each present value, with its attribute name and the builder, to the inherited
 * GenerateSimpleXmlAttribute helper. A number counts as present only when it is above zero, and a
 * string when it is non-null; username and avatar are also skipped when empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class ExchangeMeetingUserInfo  extends BaseModel implements Serializable{

	public static final String ELEMENT_NAME = "exchangemeetinguser";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_subjectid = "exchangemeetingid";
	public static final String ATTRIBUTE_userroleid = "userroleid";
	public static final String ATTRIBUTE_looktime = "looktime";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_USETSTATE = "state";
	public static final String ATTRIBUTE_needconfirm="isconfirm";
	
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_AVATAR = "avatar";

	private static final long serialVersionUID = 1L;
	private int userid;
	/**
	 * Defaults to 3, so the client attribute is written even if no setter is ever called; setting
	 * it to 0 or below drops it from the output.
	 */
	private int client = 3;
	private int isread;
	private int sort;
	private int userroleid;
	private String looktime;
	private int UserState;
	private String username;
	private int sex;
	private String avatar;
	private int needconfirm;
    
	public int getNeedconfirm() {
		return needconfirm;
	}

	public void setNeedconfirm(int needconfirm) {
		this.needconfirm = needconfirm;
	}
	/**
	 * getUserId/setUserId and getUserid/setUserid read and write the same userid field, so either
	 * pair can be used.
	 */
	public int getUserId() {
		return userid;
	}
	public void setUserId(int userId) {
		this.userid = userId;
	}
	
	public int getUserState() {
		return UserState;
	}
	public void setUserState(int userState) {
		UserState = userState;
	}
	public long getSubjectid() {
		return subjectid;
	}
	public void setSubjectid(long subjectid) {
		this.subjectid = subjectid;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getUserroleid() {
		return userroleid;
	}
	public void setUserroleid(int userroleid) {
		this.userroleid = userroleid;
	}
	public String getLooktime() {
		return looktime;
	}
	public void setLooktime(String looktime) {
		this.looktime = looktime;
	}
	
	public int getIsread() {
		return isread;
	}
	public void setIsread(int isread) {
		this.isread = isread;
	}
	/**
	 * Same isread field as getIsread/setIsread; both spellings reach it.
	 */
	public int getIsRead() {
		return isread;
	}
	public void setIsRead(int isRead) {
		this.isread = isRead;
	}
	
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	/**
	 * Backs getSubjectid/setSubjectid and is written as the exchangemeetingid attribute; it is a
	 * long while the other ids here are int.
	 */
	private long subjectid;
	public int getClient() {
		return client;
	}


	public void setClient(int client) {
		this.client = client;
	}


	/**
	 * Attributes follow the order of the checks, not the field order: exchangemeetingid, userid,
	 * userroleid, isread, sort, client, looktime, state, username, sex, avatar, isconfirm. For
	 * example, a fresh object given only setUserId(7) yields userid and then client=3 in one
	 * self-closing element, because every other int is 0 and every string is null.
	 */
	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();  
		xml.append(String.format("<%s", ELEMENT_NAME));
		if (subjectid  > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_subjectid,
					subjectid );
		}
		if (userid > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_USER_ID,
					userid);
		}
		if (userroleid > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_userroleid,
					userroleid);
		}
		if (isread > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_IS_READ,
					isread);
		}
		if (sort > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_SORT,
					sort);
		}
		if (client > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_CLIENT,
					client);
		}
		// Only null is filtered here, so an empty looktime is still written, unlike username and
		// avatar below.
		if (looktime != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_looktime,
					looktime);
		}
		// UserState goes out under the attribute name state.
		if (UserState > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_USETSTATE,
					UserState);
		}
		if (username != null && !username.isEmpty()) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_USERNAME,
					username);
		}
		if (sex>0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_SEX,
					sex);
		}
		if (avatar != null && !avatar.isEmpty()) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_AVATAR,
					avatar);
		}
		// needconfirm goes out under the attribute name isconfirm.
		if (needconfirm > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_needconfirm,
					needconfirm);
		}
		xml.append("/>");
		return xml.toString();
	}


	public String getUsername() {
		return username;
	}


	public void setUsername(String username) {
		this.username = username;
	}


	public int getSex() {
		return sex;
	}


	public void setSex(int sex) {
		this.sex = sex;
	}


	public String getAvatar() {
		return avatar;
	}


	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
