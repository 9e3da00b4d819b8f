/*
 * Models one user's membership in a subject and renders it as a single self-closing subjectuser
 * XML element. Callers fill the fields through setters, and toXML reads them back, adding an
 * attribute through the inherited GenerateSimpleXmlAttribute only when the value counts as set.
 * Two pairs of accessors, getUserId/getUserid and getIsread/getIsRead, read and write the same
 * fields, so either spelling has the same effect.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 课题用户
 * 
 */
public class SubjectUserInfo extends BaseModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	public static final String ELEMENT_NAME = "subjectuser";
	public static final String ATTRIBUTE_subjectid = "subjectid";
	public static final String ATTRIBUTE_USER_ID = "userid";
    public static final String ATTRIBUTE_userroleid = "userroleid";
    public static final String ATTRIBUTE_IS_READ = "isread";
    public static final String ATTRIBUTE_SORT = "sort";
    public static final String ATTRIBUTE_CLIENT = "client";
    public static final String ATTRIBUTE_looktime = "looktime";
    public static final String ATTRIBUTE_USERNAME = "username";
    public static final String ATTRIBUTE_SEX = "sex";
    public static final String ATTRIBUTE_AVATAR = "avatar";
    public static final String ATTRIBUTE_USETSTATE = "state";

    private long subjectid;
    private int userid;
    private int UserState;
    private int userroleid;
    private String looktime;
    private int isread;
    private int sort;
    /**
     * Starts at 3, so toXML writes a client attribute even when no setter was called; only setting
     * it to zero or below drops it.
     */
    private int client = 3;
    
    private String username;
    private int sex;
    private String avatar;
    /**
     * Held for callers only; toXML never writes it.
     */
    private int needconfirm;
    
    public int getNeedconfirm() {
		return needconfirm;
	}

	public void setNeedconfirm(int needconfirm) {
		this.needconfirm = needconfirm;
	}

	public int getUserId()
    {
        return userid;
    }

    public void setUserId(int userId)
    {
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

	public int getIsRead()
    {
        return isread;
    }

    public void setIsRead(int isRead)
    {
        this.isread = isRead;
    }

    public int getSort()
    {
        return sort;
    }

    public void setSort(int sort)
    {
        this.sort = sort;
    }

    public int getClient()
    {
        return client;
    }

    public void setClient(int client)
    {
        this.client = client;
    }

	@Override
	public String toXML() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (subjectid > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_subjectid, subjectid);
        if (userid > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USER_ID, userid);
        if (userroleid > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_userroleid, userroleid);
        if (isread > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
        if (sort > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
        if (client > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
        // Only null is tested here, so an empty looktime is still written, unlike username and
        // avatar below, which also skip the empty string.
        if (looktime != null)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_looktime, looktime);
        // The UserState field goes out under the attribute name state.
        if (UserState > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USETSTATE, UserState);
        if (username != null && !username.isEmpty())
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
        if (sex > 0)
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
        if (avatar != null && !avatar.isEmpty())
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
        sb.append("/>");
        return sb.toString();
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
