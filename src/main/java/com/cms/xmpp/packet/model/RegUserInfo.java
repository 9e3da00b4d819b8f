/*
 * Carries one user to be registered into a department and writes it as a self-closing user
 * element. Only the fields that are set become attributes: the department id above zero, and the
 * strings when non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * One user registered into a department.
 */
public class RegUserInfo extends BaseModel {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "user";
	public static final String ATTRIBUTE_DEPARTID = "departid";
	public static final String ATTRIBUTE_USERNAME = "username";
	public static final String ATTRIBUTE_EMAIL = "email";
	/**
	 * The attribute name uses the same spelling as the field, moblie, and toXML writes the value
	 * under that name.
	 */
	public static final String ATTRIBUTE_MOBLIE = "moblie";

	private int departId;
	private String userName;
	private String email;
	/**
	 * This value is read only by toXML; the class offers just a setter for it.
	 */
	private String moblie;

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	/**
	 * Attributes appear in the order departid, username, email, moblie. A departId of 0 or below
	 * leaves out departid.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (departId > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DEPARTID, departId);
		if (userName != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, userName);
		if (email != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_EMAIL, email);
		if (moblie != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MOBLIE, moblie);
		sb.append("/>");
		return sb.toString();
	}
}
