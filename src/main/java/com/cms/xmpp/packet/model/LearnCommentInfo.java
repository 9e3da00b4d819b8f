/*
 * Holds one course comment, including the comment and user it answers, and turns it into a
 * self-closing comment element through toXML. The setters fill the fields, and toXML reads them in
 * the order of its statements. Int fields are written only when greater than zero, and contents
 * and the two time strings only when not null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One comment on a course.
 */
public class LearnCommentInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "comment";
	public static final String ATTRIBUTE_COMMENTID = "commentid";
	public static final String ATTRIBUTE_COURSEID = "courseid";
	public static final String ATTRIBUTE_CONTENTS = "contents";
	/**
	 * tocommentid and touserid are plain ints. When either is 0, its attribute is not written, so
	 * a comment with both set to 0 carries neither attribute.
	 */
	public static final String ATTRIBUTE_TOCOMMENTID = "tocommentid";
	public static final String ATTRIBUTE_TOUSERID = "touserid";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	public static final String ATTRIBUTE_CREATETIME = "createtime";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";

	private int commentid;
	private int courseid;
	private String contents;
	private int tocommentid;
	private int touserid;
	private int userid;
	/**
	 * isdel uses the same zero rule. A comment with isdel 0 sends no isdel attribute rather than
	 * an explicit 0.
	 */
	private int isdel;
	private String createtime;
	private String updatetime;

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public int getTocommentid() {
		return tocommentid;
	}

	public void setTocommentid(int tocommentid) {
		this.tocommentid = tocommentid;
	}

	public int getTouserid() {
		return touserid;
	}

	public void setTouserid(int touserid) {
		this.touserid = touserid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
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
		// Example: commentid 0, courseid 8, contents set and userid 5 give a comment element with
		// courseid, then contents, then userid. The zero commentid is left out, as it would be for
		// a comment not yet stored.
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (commentid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COMMENTID, commentid);
		if (courseid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COURSEID, courseid);
		if (contents != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONTENTS, contents);
		if (tocommentid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TOCOMMENTID, tocommentid);
		if (touserid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TOUSERID, touserid);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		if (isdel > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEL, isdel);
		if (createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATETIME, createtime);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		sb.append("/>");
		return sb.toString();
	}
}
