/*
 * Carries the personal data a user edits and writes it as a self-closing personal element. Each
 * field that is set becomes an attribute, and nothing is checked or transformed before writing.
 * The class holds both the new password and the old password, and toXML writes each of them
 * whenever it is non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * The personal data a user edits (mos:iq:personal).
 */
public class PersonalInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "personal";
	public static final String ATTRIBUTE_USERID = "userid";
	/**
	 * Several attribute names differ from their fields: toXML writes description under desc and
	 * telephone under tel.
	 */
	public static final String ATTRIBUTE_DESC = "desc";
	public static final String ATTRIBUTE_MOBILE = "mobile";
	public static final String ATTRIBUTE_PASSWORD = "password";
	public static final String ATTRIBUTE_TEL = "tel";
	public static final String ATTRIBUTE_AVATAR = "avatar";
	public static final String ATTRIBUTE_OLDPASSWORD = "oldpassword";
	public static final String ATTRIBUTE_EXTNUMBER = "extnumber";
	public static final String ATTRIBUTE_EMAIL = "email";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_REALNAME = "realname";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_ADDRESS = "address";
	public static final String ATTRIBUTE_MOBILEPHONEISPUBLIC = "mobilephoneispublic";

	/**
	 * Written only when above zero, so a 0 user id produces no userid attribute.
	 */
	private int userId;
	private String description;
	private String mobile;
	private String password;
	private String telephone;
	private String avatar;
	/**
	 * This value is read only by toXML; the class offers just a setter for it.
	 */
	private String oldPassword;
	private String extnumber;
	private String email;
	private String username;
	private String realname;
	private int sex;
	private String address;
	/**
	 * Unlike the other fields, this one is public and has no accessors, so callers read and assign
	 * it directly. toXML writes it only when it is above zero, so 0 and unset look the same.
	 */
	public int mobilephoneispublic;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getExtnumber() {
		return extnumber;
	}

	public void setExtnumber(String extnumber) {
		this.extnumber = extnumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Up to 14 attributes are written, in the order of the if chain. Strings are tested for
	 * non-null and the two ints, sex and mobilephoneispublic, for greater than zero.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (userId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userId);
		if (description != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DESC, description);
		if (mobile != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MOBILE, mobile);
		// The password is written exactly as stored, with no change made in this class.
		if (password != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PASSWORD, password);
		if (telephone != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TEL, telephone);
		if (avatar != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);
		if (oldPassword != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_OLDPASSWORD, oldPassword);
		if (extnumber != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_EXTNUMBER, extnumber);
		if (email != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_EMAIL, email);
		if (username != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);
		if (realname != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_REALNAME, realname);
		// A sex value of 0 is omitted, so it cannot be told apart from an unset value in the
		// output.
		if (sex > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);
		if (address != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDRESS, address);
		if (mobilephoneispublic > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MOBILEPHONEISPUBLIC, mobilephoneispublic);
		sb.append("/>");
		return sb.toString();
	}
}
