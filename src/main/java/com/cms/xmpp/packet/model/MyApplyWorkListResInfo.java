/*
 * Models one "work" entry of a work-list result and turns it into an XML element whose data is all
 * in attributes. MyApplyWorkListInfo.toXML calls toXML on each entry in turn and nests the results
 * inside its works element. Fields are set through the setters or, for the public ones, directly.
 * toXML reads them at call time, so it must be called after they are filled.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class MyApplyWorkListResInfo extends BaseModel {
	public static final String ELEMENT_NAME = "work";
	public static final String ATTRIBUTE_WORKID = "workid";
	public static final String ATTRIBUTE_WORKIDSTR = "workidstr";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_CREATEUSERID = "createuserid";
	public static final String ATTRIBUTE_CREATETIME = "createtime";
	public static final String ATTRIBUTE_STATUS = "status";
	public static final String ATTRIBUTE_STATUSTEXT = "statustext";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_newmsg = "newmsg";
	public static final String ATTRIBUTE_deadline = "deadline";

	public static final String ATTRIBUTE_projectid = "projectid";
	public static final String ATTRIBUTE_categoryid = "categoryid";
	public static final String ATTRIBUTE_rank = "rank";
	public static final String ATTRIBUTE_projecttitle = "projecttitle";
	public static final String ATTRIBUTE_categoryname = "categoryname";

	private int workid;
	private String workidstr;
	private String title;
	private int createuserid;
	private String createtime;
	private int status;
	private String statustext;
	/**
	 * Public fields read directly by toXML: sex and newmsg are written only when above zero, and
	 * deadline only when non-null.
	 */
	public int sex;
	private String username;
	private String avatar;
	public int newmsg;

	public String deadline;

	public int workprojectid;
	public int workprojectcategoryid;
	public int rank;
	public String projecttitle;
	public String categoryname;
	public int projectcount;

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public String getWorkidstr() {
		return workidstr;
	}

	public void setWorkidstr(String workidstr) {
		this.workidstr = workidstr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(int createuserid) {
		this.createuserid = createuserid;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatustext() {
		return statustext;
	}

	public void setStatustext(String statustext) {
		this.statustext = statustext;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Writes the element in one pass: the opening tag, each attribute that passes its check in the
	 * fixed order below, then '>' and the end tag straight after. Ints are written only above zero
	 * and Strings only when non-null. An entry with workid = 7, title = "x" and nothing else set
	 * therefore produces a work element carrying just workid and title. No child content is ever
	 * written between the tags.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// workid and workidstr are checked independently, so both, one or neither can appear.
		if (workid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_WORKID, workid);
		if (workidstr != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_WORKIDSTR, workidstr);
		if (title != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TITLE, title);
		if (createuserid > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATEUSERID,
					createuserid);
		if (createtime != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CREATETIME,
					createtime);
		// A status of zero is left out while statustext is still written if set, so the text can
		// appear without the numeric code.
		if (status > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_STATUS, status);
		if (statustext != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_STATUSTEXT,
					statustext);
		if (sex > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SEX, sex);
		if (username != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERNAME, username);
		if (avatar != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_AVATAR, avatar);
		if (newmsg > 0)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_newmsg, newmsg);
		if (deadline != null)
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_deadline, deadline);
		buf.append(">");
		buf.append(String.format("</%s>", ELEMENT_NAME));
		return buf.toString();
	}

}
