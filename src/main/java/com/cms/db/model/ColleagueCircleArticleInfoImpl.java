/*
 * Carries one article as fields used for both storage and display. The private fields with COLUMN_
 * constants, plus the public name and role fields, match the columns that getCreateTableSql
 * declares. The other fields live only in memory: list state, search text, author details, the
 * per-object praise, collect and forward flags, and the attachment lists. No code here reads or
 * writes the table or fills one field from another, so whoever sets these fields must keep the
 * counts, user strings and flags in step.
 */
package com.cms.db.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the article table (a colleague circle article).
 */
public class ColleagueCircleArticleInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "article";
	public static final String COLUMN_ARTICLEID = "articleid";
	public static final String COLUMN_ATTIDS = "attids";
	public static final String COLUMN_COLLECTCOUNT = "collectcount";
	public static final String COLUMN_COLLECTUSERS = "collectusers";
	public static final String COLUMN_COMMENTCOUNT = "commentcount";
	public static final String COLUMN_CONTENTS = "contents";
	public static final String COLUMN_CREATEDATE = "createdate";
	public static final String COLUMN_EXPERIENCE = "experience";
	public static final String COLUMN_ISDEL = "isdel";
	public static final String COLUMN_PRAISECOUNT = "praisecount";
	public static final String COLUMN_PRAISEUSERS = "praiseusers";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_TRANSCOUNT = "transcount";
	public static final String COLUMN_TRANSID = "transid";
	public static final String COLUMN_TRANSTITLE = "transtitle";
	public static final String COLUMN_TRANSUSER = "transuser";
	public static final String COLUMN_TRANSUSERS = "transusers";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_ISCOMMENT = "iscomment";
	public static final String COLUMN_CLIENT = "client";

	/**
	 * Every column after the first is prefixed with a comma, giving "CREATE TABLE article
	 * (articleid INTEGER PRIMARY KEY,attids VARCHAR(50),collectcount INTEGER,...". The last two
	 * appends add six columns written out literally with no COLUMN_ constant, so any query naming
	 * them must spell them exactly as here.
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// articleid is the only key, so a plain insert of an articleid that already exists is
		// rejected.
		sb.append("").append(COLUMN_ARTICLEID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_ATTIDS).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_COLLECTCOUNT).append(" INTEGER");
		sb.append(",").append(COLUMN_COLLECTUSERS).append(" text");
		sb.append(",").append(COLUMN_COMMENTCOUNT).append(" INTEGER");
		sb.append(",").append(COLUMN_CONTENTS).append(" text");
		sb.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_EXPERIENCE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		sb.append(",").append(COLUMN_PRAISECOUNT).append(" INTEGER");
		sb.append(",").append(COLUMN_PRAISEUSERS).append(" text");
		sb.append(",").append(COLUMN_TITLE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_TRANSCOUNT).append(" INTEGER");
		sb.append(",").append(COLUMN_TRANSID).append(" INTEGER");
		sb.append(",").append(COLUMN_TRANSTITLE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_TRANSUSER).append(" INTEGER");
		sb.append(",").append(COLUMN_TRANSUSERS).append(" text");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_USERID).append(" INTEGER");
		sb.append(",").append(COLUMN_ISCOMMENT).append(" INTEGER");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		// These columns correspond to the public fields transusernames, collectusernames,
		// praiseusernames and transusername below, which have no getters or setters.
		sb.append(",transusernames text,collectusernames text,praiseusernames text,transusername VARCHAR(50)");
		// roleid and rolename back the public roleid and rolename fields.
		sb.append(",roleid INTEGER,rolename VARCHAR(50)");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for any pair of versions.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * itemType, loadingState and loadingText have no column and are held only in memory.
	 */
	public int itemType;
	public int loadingState;
	public String loadingText;
	public String praiseusernames;
	public String collectusernames;
	public String transusernames;
	public String transusername;
	public String rolename;
	public int roleid;
	/**
	 * The search fields are typed as CharSequence rather than String, so they can hold any
	 * CharSequence implementation. They are not part of the table.
	 */
	public CharSequence searchTitle;
	public CharSequence searchContent;
	public CharSequence searchTransTitle;

	/**
	 * Maps to the primary-key column. A new object holds 0 here until it is set.
	 */
	private int articleid;
	/**
	 * Kept as one string in a VARCHAR(50) column. Splitting it into ids and filling the attachment
	 * lists below both happen outside this class.
	 */
	private String attids;
	/**
	 * Each count and its matching user string (collect, praise, forward) are separate fields, and
	 * setting one never updates the other.
	 */
	private int collectcount;
	private String collectusers;
	private int commentcount;
	private String contents;
	/**
	 * createdate and updatetime are strings stored in VARCHAR(50) columns; nothing here parses or
	 * checks their format.
	 */
	private String createdate;
	private String experience;
	/**
	 * Stored as an INTEGER flag; no range of values is enforced here.
	 */
	private int isdel;
	private int praisecount;
	private String praiseusers;
	private String title;
	private int transcount;
	/**
	 * transid, transtitle and transuser are stored columns. transuser is an int, while
	 * userTransName below is a separate string held only in memory.
	 */
	private int transid;
	private String transtitle;
	private int transuser;
	private String transusers;
	private String updatetime;
	private int userid;
	/**
	 * The field name is camel case, but its column is the lower-case iscomment.
	 */
	private int isComment;
	private int client;
	/**
	 * avator, userName, userTransName, sex and dutyName have no column in this table.
	 */
	private String avator;
	private String userName;
	private String userTransName;
	private int sex;
	/**
	 * praised, collection and trans are in-memory booleans that default to false. They are not
	 * tied to praiseusers, collectusers or transusers.
	 */
	private boolean praised;
	private boolean collection;
	private boolean trans;
	private String dutyName;
	/**
	 * Four separate list references, each null on a new object until its setter is called.
	 */
	private ArrayList<AttachmentInfoImpl> attachList;
	private ArrayList<AttachmentInfoImpl> picAttachList;
	private ArrayList<AttachmentInfoImpl> videoAttachList;
	private ArrayList<AttachmentInfoImpl> otherAttachList;

	public int getArticleid() {
		return articleid;
	}

	public void setArticleid(int articleid) {
		this.articleid = articleid;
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

	public String getCollectusers() {
		return collectusers;
	}

	public void setCollectusers(String collectusers) {
		this.collectusers = collectusers;
	}

	public int getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTranscount() {
		return transcount;
	}

	public void setTranscount(int transcount) {
		this.transcount = transcount;
	}

	public int getTransid() {
		return transid;
	}

	public void setTransid(int transid) {
		this.transid = transid;
	}

	public String getTranstitle() {
		return transtitle;
	}

	public void setTranstitle(String transtitle) {
		this.transtitle = transtitle;
	}

	public int getTransuser() {
		return transuser;
	}

	public void setTransuser(int transuser) {
		this.transuser = transuser;
	}

	public String getTransusers() {
		return transusers;
	}

	public void setTransusers(String transusers) {
		this.transusers = transusers;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getIsComment() {
		return isComment;
	}

	public void setIsComment(int isComment) {
		this.isComment = isComment;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserTransName() {
		return userTransName;
	}

	public void setUserTransName(String userTransName) {
		this.userTransName = userTransName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean isPraised() {
		return praised;
	}

	public void setPraised(boolean praised) {
		this.praised = praised;
	}

	public boolean isCollection() {
		return collection;
	}

	public void setCollection(boolean collection) {
		this.collection = collection;
	}

	public boolean isTrans() {
		return trans;
	}

	public void setTrans(boolean trans) {
		this.trans = trans;
	}

	public String getDutyName() {
		return dutyName;
	}

	public void setDutyName(String dutyName) {
		this.dutyName = dutyName;
	}

	/**
	 * Returns the stored list itself, so changes made through it are seen by this object.
	 */
	public ArrayList<AttachmentInfoImpl> getAttachList() {
		return attachList;
	}

	/**
	 * Stores the caller's list reference without copying it, so later changes made by the caller
	 * show through here. Null is accepted.
	 */
	public void setAttachList(ArrayList<AttachmentInfoImpl> attachList) {
		this.attachList = attachList;
	}

	public ArrayList<AttachmentInfoImpl> getPicAttachList() {
		return picAttachList;
	}

	public void setPicAttachList(ArrayList<AttachmentInfoImpl> picAttachList) {
		this.picAttachList = picAttachList;
	}

	public ArrayList<AttachmentInfoImpl> getVideoAttachList() {
		return videoAttachList;
	}

	public void setVideoAttachList(ArrayList<AttachmentInfoImpl> videoAttachList) {
		this.videoAttachList = videoAttachList;
	}

	public ArrayList<AttachmentInfoImpl> getOtherAttachList() {
		return otherAttachList;
	}

	public void setOtherAttachList(ArrayList<AttachmentInfoImpl> otherAttachList) {
		this.otherAttachList = otherAttachList;
	}
}
