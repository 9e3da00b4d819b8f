/*
 * Defines the users table and carries one user. getCreateTableSql joins the column constants in
 * order into a CREATE TABLE statement with uid as the key. The object holds two kinds of state:
 * public fields that are read and written directly, several with no column, and private fields
 * behind getters and setters. getUpgradeTableSql is the version-change hook and yields nothing.
 */
package com.cms.db.model;

import com.cms.xmpp.packet.model.SeaFriendUserInfo;

import java.io.Serializable;

/**
 * One row of the users table (a colleague of the user); the fields with no column are filled from other tables or replies.
 */
public class UserInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The constants list 37 columns, and getCreateTableSql appends each once in the same order.
	 * Adding a column means adding both a constant and an append.
	 */
	public static final String TABLE_NAME = "users";
	public static final String COLUMN_UID = "uid";
	public static final String COLUMN_USERNAME = "username";
	public static final String COLUMN_PINYIN = "pinyin";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_AVATOR = "avator";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_MOBILE = "mobile";
	public static final String COLUMN_TEL = "tel";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_SORT = "sort";
	public static final String COLUMN_DISABLED = "disabled";
	public static final String COLUMN_RESIGNATION = "resignation";
	public static final String COLUMN_UPDATETIME = "updatetime";
	public static final String COLUMN_ISDEL = "isdel";
	public static final String COLUMN_FOLLOWUSERIDS = "followuserids";
	public static final String COLUMN_EXTNUMBER = "extnumber";
	public static final String COLUMN_NORMAL = "normal";
	public static final String COLUMN_ISSHOWINORG = "isshowinorg";
	public static final String COLUMN_REALNAME = "realname";
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_IDTYPE = "idtype";
	public static final String COLUMN_IDNAME = "idname";
	public static final String COLUMN_IDTIME = "idtime";
	public static final String COLUMN_IDNUMBER = "idnumber";
	public static final String COLUMN_IDSTATE = "idstate";
	public static final String COLUMN_IDIMAGEID = "idimageid";
	public static final String COLUMN_EXT1 = "ext1";
	public static final String COLUMN_EXT2 = "ext2";
	public static final String COLUMN_EXT3 = "ext3";
	public static final String COLUMN_EXT4 = "ext4";
	public static final String COLUMN_EXT5 = "ext5";
	public static final String COLUMN_EXT6 = "ext6";
	public static final String COLUMN_EXT7 = "ext7";
	public static final String COLUMN_RES = "res";
	public static final String COLUMN_ISPUBLIC = "ispublic";

	/**
	 * Builds the statement with one append per column and a comma before each one after the first.
	 * It starts "CREATE TABLE users (uid INTEGER PRIMARY KEY,username VARCHAR(50),pinyin
	 * VARCHAR(50),sex INTEGER," and ends "res INTEGER,ispublic INTEGER)".
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// uid is the key, so each user id has at most one row.
		sb.append("").append(COLUMN_UID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_USERNAME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_PINYIN).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_SEX).append(" INTEGER");
		sb.append(",").append(COLUMN_AVATOR).append(" VARCHAR(50)");
		// description is declared text with no length, unlike the VARCHAR(50) columns around it.
		sb.append(",").append(COLUMN_DESCRIPTION).append(" text");
		sb.append(",").append(COLUMN_EMAIL).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_MOBILE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_TEL).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_STATUS).append(" INTEGER");
		sb.append(",").append(COLUMN_CLIENT).append(" INTEGER");
		sb.append(",").append(COLUMN_SORT).append(" INTEGER");
		sb.append(",").append(COLUMN_DISABLED).append(" INTEGER");
		sb.append(",").append(COLUMN_RESIGNATION).append(" INTEGER");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_ISDEL).append(" INTEGER");
		// followuserids is also declared text; it is the only other unbounded column in this table
		// besides description.
		sb.append(",").append(COLUMN_FOLLOWUSERIDS).append(" text");
		sb.append(",").append(COLUMN_EXTNUMBER).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_NORMAL).append(" INTEGER");
		sb.append(",").append(COLUMN_ISSHOWINORG).append(" INTEGER");
		sb.append(",").append(COLUMN_REALNAME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_NICKNAME).append(" VARCHAR(50)");
		// idtype through idimageid are all VARCHAR(50) columns; nothing here checks their contents
		// or format.
		sb.append(",").append(COLUMN_IDTYPE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_IDNAME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_IDTIME).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_IDNUMBER).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_IDSTATE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_IDIMAGEID).append(" VARCHAR(50)");
		// ext1 to ext7 share their names with the public fields below and are all VARCHAR(50).
		sb.append(",").append(COLUMN_EXT1).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_EXT2).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_EXT3).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_EXT4).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_EXT5).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_EXT6).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_EXT7).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_RES).append(" INTEGER");
		// ispublic is the last column, so the closing parenthesis follows it.
		sb.append(",").append(COLUMN_ISPUBLIC).append(" INTEGER");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Both version numbers are ignored and null is returned.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * These public fields are set and read directly, without accessors. ext1 to ext7 and res share
	 * names with columns; the other public fields have no entry in getCreateTableSql.
	 */
	public String ext1;
	public String ext2;
	public String ext3;
	public String ext4;
	public String ext5;
	public String ext6;
	public String ext7;
	public int res;
	public int mobilephoneispublic;
	/**
	 * friendUserInfo is a reference to another object and is not part of any column; it stays null
	 * until something assigns it.
	 */
	public SeaFriendUserInfo friendUserInfo;
	public int seadefaultrootid;
	public String seadefaultCompanyname;
	public String albumbg;
	public String remarkname;
	/**
	 * As plain fields, the booleans default to false, the ints to 0 and the strings to null until
	 * set.
	 */
	public boolean isCreateCompanyFull;
	public boolean isleader;
	public int isUploadedPhone;
	public int seaNewFriendCount;
	public int seaIsEditFace;
	public int seaIsEditSign;
	public int seaIsEditRealName;
	public int seaIsEditSex;

	/**
	 * Some private field names do not appear among the column constants (telephone, online,
	 * followUids, avatar and pinYin do not). Names therefore cannot be used to match these fields
	 * to columns.
	 */
	private int userId;
	private String userName;
	private String pinYin;
	private int sex;
	private String avatar;
	private String description;
	private String email;
	private String mobile;
	private String telephone;
	/**
	 * online is a plain int here; nothing in this class limits it to particular values.
	 */
	private int online;
	private int client;
	private int sort;
	private int disabled;
	private int resignation;
	private String updateTime;
	/**
	 * isDel, disabled and resignation are ints with no checks here, so any value set is kept.
	 */
	private int isDel;
	private String followUids;
	private String extnumber;
	private int normal;
	private int isshowinorg;
	private String realname;
	private String nickname;
	private String idtype;
	private String idname;
	private String idtime;
	private String idnumber;
	private String idstate;
	private String idimageid;
	/**
	 * position has no column in getCreateTableSql and lives only in the object.
	 */
	private String position;

	public int getUserId() {
		return userId;
	}

	/**
	 * Accepts any int, including 0 or negative values; nothing here ties it to a row.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPinYin() {
		return pinYin;
	}

	/**
	 * Stores the value as given; nothing here derives pinYin from userName.
	 */
	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getDisabled() {
		return disabled;
	}

	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}

	public int getResignation() {
		return resignation;
	}

	public void setResignation(int resignation) {
		this.resignation = resignation;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * updateTime is kept as a string, as the VARCHAR(50) updatetime column declares; nothing here
	 * parses it.
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public String getFollowUids() {
		return followUids;
	}

	/**
	 * Stores the string as given, with no splitting or checks.
	 */
	public void setFollowUids(String followUids) {
		this.followUids = followUids;
	}

	public String getExtnumber() {
		return extnumber;
	}

	public void setExtnumber(String extnumber) {
		this.extnumber = extnumber;
	}

	public int getNormal() {
		return normal;
	}

	public void setNormal(int normal) {
		this.normal = normal;
	}

	public int getIsshowinorg() {
		return isshowinorg;
	}

	public void setIsshowinorg(int isshowinorg) {
		this.isshowinorg = isshowinorg;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getIdname() {
		return idname;
	}

	public void setIdname(String idname) {
		this.idname = idname;
	}

	public String getIdtime() {
		return idtime;
	}

	public void setIdtime(String idtime) {
		this.idtime = idtime;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getIdstate() {
		return idstate;
	}

	public void setIdstate(String idstate) {
		this.idstate = idstate;
	}

	public String getIdimageid() {
		return idimageid;
	}

	public void setIdimageid(String idimageid) {
		this.idimageid = idimageid;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
