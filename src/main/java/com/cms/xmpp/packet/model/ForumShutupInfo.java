/*
 * Holds one mute record for a forum user and turns it into a self-closing shutup element through
 * toXML. The forum id, user id, isshutup flag and creator are written only when greater than zero,
 * and the two time strings only when not null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One muted user of a forum.
 */
public class ForumShutupInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "shutup";
	public static final String ATTRIBUTE_FORUMID = "forumid";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_ISSHUTUP = "isshutup";
	public static final String ATTRIBUTE_CREATEUSER = "createuser";
	public static final String ATTRIBUTE_CREATETIME = "createtime";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";

	private int forumid;
	private int userid;
	private int isshutup;
	private int createuser;
	private String createtime;
	private String updatetime;

	public int getForumid() {
		return forumid;
	}

	public void setForumid(int forumid) {
		this.forumid = forumid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * isshutup has only a setter in this class. Its value can be read back only from the isshutup
	 * attribute that toXML writes.
	 */
	public void setIsshutup(int isshutup) {
		this.isshutup = isshutup;
	}

	public int getCreateuser() {
		return createuser;
	}

	public void setCreateuser(int createuser) {
		this.createuser = createuser;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (forumid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FORUMID, forumid);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		// A value of 0 is left out, so setting isshutup to 0 sends a record with no isshutup
		// attribute at all rather than an explicit 0.
		if (isshutup > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISSHUTUP, isshutup);
		if (createuser > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATEUSER, createuser);
		if (createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATETIME, createtime);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		sb.append("/>");
		return sb.toString();
	}
}
