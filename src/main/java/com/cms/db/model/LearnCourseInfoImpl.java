/*
 * Holds one course as a mutable bean, the SQL for its 21-column table, and extra data with no
 * column. getCreateTableSql lists the stored columns from the COLUMN_ constants, and
 * getUpgradeTableSql returns null for any versions. Beside the stored fields sit the public
 * itemType, loadingState and loadingText, plus private userName, avator, signCourse, newTipCount,
 * three lists, attids, attachments and typeName, none of which the statement creates.
 */
package com.cms.db.model;

import com.cms.attachment.Attachment;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the learncourse table (a training course).
 */
public class LearnCourseInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "learncourse";
	public static final String COLUMN_COURSEID = "courseid";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_COURSENAME = "coursename";
	public static final String COLUMN_TYPEID = "typeid";
	public static final String COLUMN_COURSETYPE = "coursetype";
	public static final String COLUMN_DESCRIPTION = "description";
	/**
	 * Spelled lectuer in the column, field and accessors alike; renaming any one of them breaks
	 * the match with stored rows.
	 */
	public static final String COLUMN_LECTUER = "lectuer";
	public static final String COLUMN_STIME = "stime";
	public static final String COLUMN_ETIME = "etime";
	public static final String COLUMN_PLACE = "place";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_CREATETIME = "createtime";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_READCOUNT = "readcount";
	public static final String COLUMN_COMMENTCOUNT = "commentcount";
	public static final String COLUMN_PRAISECOUNT = "praisecount";
	public static final String COLUMN_COLLECTCOUNT = "collectcount";
	/**
	 * signupusers and praiseusers are text columns, distinct from the signupUserInfos and
	 * praiseUserInfos lists, which have no column.
	 */
	public static final String COLUMN_SIGNUPUSERS = "signupusers";
	public static final String COLUMN_PRAISEUSERS = "praiseusers";
	public static final String COLUMN_ISDEL = "isdel";

	/**
	 * courseid is the only primary key. stime, etime, createtime and updatetime are VARCHAR(50)
	 * text, so SQL ordering on them compares strings character by character: "10" sorts before "9"
	 * unless values share a fixed-width format.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_COURSEID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_STATE).append(" INTEGER");
		sb.append(",").append(COLUMN_COURSENAME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_TYPEID).append(" INTEGER");
		sb.append(",").append(COLUMN_COURSETYPE).append(" INTEGER");
		sb.append(",").append(COLUMN_DESCRIPTION).append(" text");
		sb.append(",").append(COLUMN_LECTUER).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_STIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_ETIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_PLACE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_NUMBER).append(" INTEGER");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_CREATETIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_READCOUNT).append(" INTEGER");
		sb.append(",").append(COLUMN_COMMENTCOUNT).append(" INTEGER");
		sb.append(",").append(COLUMN_PRAISECOUNT).append(" INTEGER");
		sb.append(",").append(COLUMN_COLLECTCOUNT).append(" INTEGER");
		sb.append(",").append(COLUMN_SIGNUPUSERS).append(" text");
		sb.append(",").append(COLUMN_PRAISEUSERS).append(" text");
		sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for every pair of versions.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * Public fields with no accessors and no column; itemType and loadingState default to 0 and
	 * loadingText to null.
	 */
	public int itemType;
	public int loadingState;
	public String loadingText;

	private int courseid;
	private int state;
	private String coursename;
	private int typeid;
	private int coursetype;
	private String description;
	private String lectuer;
	/**
	 * stime and etime are kept as raw strings; nothing in the class checks that stime comes before
	 * etime.
	 */
	private String stime;
	private String etime;
	private String place;
	private int number;
	private int userid;
	private String createtime;
	private String updatetime;
	/**
	 * The four counts are separate INTEGER columns; nothing here ties praisecount to the entries
	 * in praiseusers or commentcount to the size of comments.
	 */
	private int readcount;
	private int commentcount;
	private int praisecount;
	private int collectcount;
	private String signupusers;
	private String praiseusers;
	private int isdel;
	/**
	 * userName and avator have no column while userid is stored; the class does not fill one from
	 * the other.
	 */
	private String userName;
	private String avator;
	/**
	 * No column; false until setSignCourse(true) is called.
	 */
	private boolean signCourse;
	private int newTipCount;
	/**
	 * comments, signupUserInfos and praiseUserInfos stay null until set, so a reader has to check
	 * for null before iterating.
	 */
	private List<LearnCommentInfoImpl> comments;
	private List<UserInfoImpl> signupUserInfos;
	private List<UserInfoImpl> praiseUserInfos;
	/**
	 * attids is a string with no column in this table; attachments is a separate list that nothing
	 * in this class builds from it.
	 */
	private String attids;
	private List<Attachment> attachments;
	/**
	 * typeName has no column, while typeid and coursetype are stored INTEGERs; nothing here looks
	 * one up from the other.
	 */
	private String typeName;

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCoursename() {
		return coursename;
	}

	public void setCoursename(String coursename) {
		this.coursename = coursename;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getCoursetype() {
		return coursetype;
	}

	public void setCoursetype(int coursetype) {
		this.coursetype = coursetype;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLectuer() {
		return lectuer;
	}

	public void setLectuer(String lectuer) {
		this.lectuer = lectuer;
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

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public int getReadcount() {
		return readcount;
	}

	public void setReadcount(int readcount) {
		this.readcount = readcount;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public int getPraisecount() {
		return praisecount;
	}

	public void setPraisecount(int praisecount) {
		this.praisecount = praisecount;
	}

	public int getCollectcount() {
		return collectcount;
	}

	public void setCollectcount(int collectcount) {
		this.collectcount = collectcount;
	}

	public String getSignupusers() {
		return signupusers;
	}

	public void setSignupusers(String signupusers) {
		this.signupusers = signupusers;
	}

	public String getPraiseusers() {
		return praiseusers;
	}

	public void setPraiseusers(String praiseusers) {
		this.praiseusers = praiseusers;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public boolean isSignCourse() {
		return signCourse;
	}

	public void setSignCourse(boolean signCourse) {
		this.signCourse = signCourse;
	}

	public int getNewTipCount() {
		return newTipCount;
	}

	public void setNewTipCount(int newTipCount) {
		this.newTipCount = newTipCount;
	}

	public List<LearnCommentInfoImpl> getComments() {
		return comments;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list appear through getComments.
	 */
	public void setComments(List<LearnCommentInfoImpl> comments) {
		this.comments = comments;
	}

	public List<UserInfoImpl> getSignupUserInfos() {
		return signupUserInfos;
	}

	public void setSignupUserInfos(List<UserInfoImpl> signupUserInfos) {
		this.signupUserInfos = signupUserInfos;
	}

	public List<UserInfoImpl> getPraiseUserInfos() {
		return praiseUserInfos;
	}

	public void setPraiseUserInfos(List<UserInfoImpl> praiseUserInfos) {
		this.praiseUserInfos = praiseUserInfos;
	}

	public String getAttids() {
		return attids;
	}

	public void setAttids(String attids) {
		this.attids = attids;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * Keeps the passed list by reference; null is accepted and returned as is.
	 */
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
