/*
 * Holds one course record of the learning module and turns it into a course XML element. Setters
 * fill the scalar fields and addAttachment collects child attachment models. toXML reads both:
 * each field becomes an attribute only when it is set, and the attachments become nested elements.
 * When no attachment has been added, the element is self-closing. Apart from addAttachment
 * dropping null, nothing is checked or derived, so every value is written exactly as it was set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;
import java.util.ArrayList;

/**
 * One course of the learning module.
 */
public class LearnCourseInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	/**
	 * toXML uses this one name for the start tag and, when attachments exist, for the closing tag,
	 * so both always match.
	 */
	public static final String ELEMENT_NAME = "course";
	/**
	 * Each attribute constant is passed by toXML together with its matching field, so these
	 * strings are the attribute names in the output. Changing one changes what the receiving side
	 * sees.
	 */
	public static final String ATTRIBUTE_COURSEID = "courseid";
	public static final String ATTRIBUTE_COURSETYPE = "coursetype";
	public static final String ATTRIBUTE_TYPEID = "typeid";
	public static final String ATTRIBUTE_COURSENAME = "coursename";
	public static final String ATTRIBUTE_LECTUER = "lectuer";
	public static final String ATTRIBUTE_NUMBER = "number";
	public static final String ATTRIBUTE_STIME = "stime";
	public static final String ATTRIBUTE_ETIME = "etime";
	public static final String ATTRIBUTE_PLACE = "place";
	public static final String ATTRIBUTE_DESCRIPTION = "description";
	public static final String ATTRIBUTE_ATTIDS = "attids";
	public static final String ATTRIBUTE_COLLECTCOUNT = "collectcount";
	public static final String ATTRIBUTE_COMMENTCOUNT = "commentcount";
	public static final String ATTRIBUTE_CREATETIME = "createtime";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	public static final String ATTRIBUTE_PRAISECOUNT = "praisecount";
	public static final String ATTRIBUTE_PRAISEUSERS = "praiseusers";
	public static final String ATTRIBUTE_READCOUNT = "readcount";
	public static final String ATTRIBUTE_SIGNUPUSERS = "signupusers";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_STATE = "state";

	/**
	 * toXML treats an int field left at its default 0 as unset and omits it. A zero or negative
	 * value is omitted in the same way, so it cannot be sent through this model.
	 */
	private int courseid;
	private int coursetype;
	private int typeid;
	/**
	 * toXML treats a String field that is null as unset. Any non-null value is written, and stime,
	 * etime, createtime and updatetime are plain text that is never parsed here.
	 */
	private String coursename;
	private String lectuer;
	private int number;
	private String stime;
	private String etime;
	private String place;
	private String description;
	private String attids;
	private int collectcount;
	private int commentcount;
	private String createtime;
	private int userid;
	private int isdel;
	private int praisecount;
	private String praiseusers;
	private int readcount;
	private String signupusers;
	private String updatetime;
	private int state;
	/**
	 * The list is created once and is final. It is filled through addAttachment or directly
	 * through the list that getAttachments returns.
	 */
	private final ArrayList<LearnAttachmentInfo> attachments = new ArrayList<LearnAttachmentInfo>();

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public int getCoursetype() {
		return coursetype;
	}

	public void setCoursetype(int coursetype) {
		this.coursetype = coursetype;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public String getLectuer() {
		return lectuer;
	}

	public void setLectuer(String lectuer) {
		this.lectuer = lectuer;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public int getCollectcount() {
		return collectcount;
	}

	public void setCollectcount(int collectcount) {
		this.collectcount = collectcount;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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

	public int getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(int praisecount) {
		this.praisecount = praisecount;
	}

	public String getPraiseusers() {
		return praiseusers;
	}

	public void setPraiseusers(String praiseusers) {
		this.praiseusers = praiseusers;
	}

	public int getReadcount() {
		return readcount;
	}

	public void setReadcount(int readcount) {
		this.readcount = readcount;
	}

	public String getSignupusers() {
		return signupusers;
	}

	public void setSignupusers(String signupusers) {
		this.signupusers = signupusers;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns the live list, so items added through it skip the null check in addAttachment and
	 * still reach toXML.
	 */
	public ArrayList<LearnAttachmentInfo> getAttachments() {
		return attachments;
	}

	/**
	 * Dropping null keeps the toXML loop from calling toXML on a null item. Duplicates are not
	 * filtered, so adding the same item twice writes its element twice.
	 */
	public void addAttachment(LearnAttachmentInfo item) {
		if (item != null)
			attachments.add(item);
	}

	/**
	 * Builds the element in one StringBuilder. Attributes appear in the order of the if chain
	 * below, each added by GenerateSimpleXmlAttribute with its constant name and field value.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// The int fields use a greater-than-zero test. For example, courseid 12 and coursetype 0
		// give a courseid attribute and no coursetype attribute.
		if (courseid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COURSEID, courseid);
		if (coursetype > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COURSETYPE, coursetype);
		if (typeid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPEID, typeid);
		// The String fields use a non-null test instead of a numeric one.
		if (coursename != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COURSENAME, coursename);
		if (lectuer != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LECTUER, lectuer);
		if (number > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NUMBER, number);
		if (stime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STIME, stime);
		if (etime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ETIME, etime);
		if (place != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PLACE, place);
		if (description != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DESCRIPTION, description);
		if (attids != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTIDS, attids);
		if (collectcount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COLLECTCOUNT, collectcount);
		if (commentcount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COMMENTCOUNT, commentcount);
		if (createtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATETIME, createtime);
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		// A value of 0 writes no isdel attribute at all, which looks the same as a course where
		// isdel was never set.
		if (isdel > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEL, isdel);
		if (praisecount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PRAISECOUNT, praisecount);
		if (praiseusers != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PRAISEUSERS, praiseusers);
		if (readcount > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_READCOUNT, readcount);
		if (signupusers != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIGNUPUSERS, signupusers);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		if (state > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATE, state);
		// Picks the element form. With two attachments the output is the start tag, then each
		// attachment's toXML string in list order, then a closing course tag. With none, the start
		// tag is closed as an empty element.
		if (!attachments.isEmpty()) {
			// The start tag is only closed after the last attribute has been appended, because
			// attributes must come before the child content.
			sb.append(">");
			for (LearnAttachmentInfo item : attachments)
				sb.append(item.toXML());
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}
}
