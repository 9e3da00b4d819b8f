/*
 * Holds one user's extended profile and writes it as a single self-closing userdetail element.
 * Most fields are private with getter and setter pairs; albumbg, issetcirclebg, username, avatar
 * and sex are public and are set by assigning them directly. toXML reads all twenty-one fields in
 * a fixed order and passes each set one to the inherited GenerateSimpleXmlAttribute, so the
 * element never has children.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * The extended profile of one user (mos:iq:userdetail).
 */
public class UserDetailInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "userdetail";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_ADDRESS = "address";
	public static final String ATTRIBUTE_BIRTHDAY = "birthday";
	public static final String ATTRIBUTE_BLOOD = "blood";
	public static final String ATTRIBUTE_CONSTELLATION = "constellation";
	public static final String ATTRIBUTE_CREATEDATE = "createdate";
	public static final String ATTRIBUTE_HEIGHT = "height";
	public static final String ATTRIBUTE_HOBBY = "hobby";
	public static final String ATTRIBUTE_HOMETOWN = "hometown";
	public static final String ATTRIBUTE_ISADD = "isadd";
	public static final String ATTRIBUTE_ISEDIT = "isedit";
	public static final String ATTRIBUTE_ISMARRIED = "ismarried";
	public static final String ATTRIBUTE_ISREAD = "isread";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_SCHOOL = "school";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_ALBUMBG = "albumbg";
	public static final String ATTRIBUTE_ISSETCIRCLEBG = "issetcirclebg";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_SEX = "sex";

	/**
	 * blood, constellation, height and the other int fields are written only when above zero, so a
	 * 0 is never sent and looks the same as an unset value.
	 */
	private int userid;
	private String address;
	private String birthday;
	private int blood;
	private int constellation;
	private String createdate;
	private int height;
	private String hobby;
	private String hometown;
	private int isadd;
	/**
	 * isedit is a String, unlike the int flags isadd, ismarried and isread, so it is written
	 * whenever it is not null, including when it is an empty string.
	 */
	private String isedit;
	private int ismarried;
	private int isread;
	/**
	 * createdate, maxtime and updatetime are plain strings. The class neither parses nor checks
	 * their format; it writes them as given when not null.
	 */
	private String maxtime;
	private String school;
	private String updatetime;
	/**
	 * These public fields have no accessors, so callers assign them directly. toXML reads them
	 * after the private fields, so their attributes always come last.
	 */
	public String albumbg;
	public int issetcirclebg;
	public String username;
	public String avatar;
	public int sex;

	/**
	 * getUserId/setUserId and getUserid/setUserid read and write the same userid field. A value
	 * set through either name is what the other returns and what toXML writes.
	 */
	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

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

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public String getIsedit() {
		return isedit;
	}

	public void setIsedit(String isedit) {
		this.isedit = isedit;
	}

	public int getIsmarried() {
		return ismarried;
	}

	public void setIsmarried(int ismarried) {
		this.ismarried = ismarried;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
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

	/**
	 * Builds the tag in one pass: the opening tag, then up to twenty-one attributes, then '/>'.
	 * Ints need a value above zero and Strings a non-null value. For example, userid 7, address
	 * set, height 0, username set and sex 1 gives a userdetail element with userid, address,
	 * username and sex, in that order; height 0 is skipped.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (userid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		if (address != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDRESS, address);
		if (birthday != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_BIRTHDAY, birthday);
		if (blood > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_BLOOD, blood);
		if (constellation > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CONSTELLATION, constellation);
		if (createdate != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATEDATE, createdate);
		if (height > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_HEIGHT, height);
		if (hobby != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_HOBBY, hobby);
		if (hometown != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_HOMETOWN, hometown);
		if (isadd > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISADD, isadd);
		if (isedit != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISEDIT, isedit);
		if (ismarried > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISMARRIED, ismarried);
		if (isread > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISREAD, isread);
		if (maxtime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxtime);
		if (school != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SCHOOL, school);
		if (updatetime != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		if (albumbg != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ALBUMBG, albumbg);
		if (issetcirclebg > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISSETCIRCLEBG, issetcirclebg);
		if (username != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		if (avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		sb.append("/>");
		return sb.toString();
	}
}
