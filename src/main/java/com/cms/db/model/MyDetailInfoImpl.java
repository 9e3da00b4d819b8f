/*
 * Holds one user's profile details as a mutable bean and the SQL for a table keyed by userid. Four
 * ints (blood, constellation, height, ismarried) start at -1, while the table declares no default,
 * so a row inserted without them stores null rather than -1. The public albumbg, isEmpty and
 * description, and the private avator, sex, userName and position, have no column.
 */
package com.cms.db.model;

import java.io.Serializable;

/**
 * One row of the userdetail table. -1 marks a number that is not known, and the provider does not write it.
 */
public class MyDetailInfoImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "userdetail";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_BIRTHDAY = "birthday";
	public static final String COLUMN_BLOOD = "blood";
	public static final String COLUMN_CONSTELLATION = "constellation";
	public static final String COLUMN_CREATEDATE = "createdate";
	public static final String COLUMN_HEIGHT = "height";
	public static final String COLUMN_HOBBY = "hobby";
	public static final String COLUMN_HOMETOWN = "hometown";
	public static final String COLUMN_ISMARRIED = "ismarried";
	public static final String COLUMN_SCHOOL = "school";
	public static final String COLUMN_UPDATETIME = "updatetime";

	/**
	 * userid is the primary key, so the table holds at most one detail row per user. birthday,
	 * createdate and updatetime are VARCHAR(50) strings, and address and hobby are declared
	 * VARCHAR(300).
	 */
	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		sb.append("").append(COLUMN_USERID).append(" INTEGER PRIMARY KEY");
		sb.append(",").append(COLUMN_ADDRESS).append(" VARCHAR(300)");
		sb.append(",").append(COLUMN_BIRTHDAY).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_BLOOD).append(" INTEGER");
		sb.append(",").append(COLUMN_CONSTELLATION).append(" INTEGER");
		sb.append(",").append(COLUMN_CREATEDATE).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_HEIGHT).append(" INTEGER");
		sb.append(",").append(COLUMN_HOBBY).append(" VARCHAR(300)");
		sb.append(",").append(COLUMN_HOMETOWN).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_ISMARRIED).append(" INTEGER");
		sb.append(",").append(COLUMN_SCHOOL).append(" VARCHAR(50)");
		sb.append(",").append(COLUMN_UPDATETIME).append(" VARCHAR(50)");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns null for any versions.
	 */
	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		return null;
	}

	/**
	 * Public, without accessors or columns; isEmpty starts false and is not computed from the
	 * other fields, so it only reflects what callers set.
	 */
	public String albumbg;
	public boolean isEmpty;
	public String description;

	private int userid;
	private String address;
	private String birthday;
	/**
	 * Setting 0 replaces the -1 default, after which getBlood returns 0; nothing in the class
	 * restores -1.
	 */
	private int blood = -1;
	private int constellation = -1;
	private String createdate;
	private int height = -1;
	private String hobby;
	private String hometown;
	/**
	 * An int, not a boolean, so it holds more than two states: -1 from the default plus whatever
	 * values are stored.
	 */
	private int ismarried = -1;
	private String school;
	private String updatetime;
	private String avator;
	/**
	 * sex starts at 0, not -1 like the stored ints above, and has no column.
	 */
	private int sex;
	private String userName;
	private String position;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getBlood() {
		return blood;
	}

	/**
	 * Accepts any int, including negatives other than -1; no range is enforced here.
	 */
	public void setBlood(int blood) {
		this.blood = blood;
	}

	public int getConstellation() {
		return constellation;
	}

	public void setConstellation(int constellation) {
		this.constellation = constellation;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public int getIsmarried() {
		return ismarried;
	}

	public void setIsmarried(int ismarried) {
		this.ismarried = ismarried;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
