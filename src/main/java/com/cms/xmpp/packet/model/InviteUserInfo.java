/*
 * Holds the profile fields of one invited user and renders them as an inviteuser element whose
 * attributes are the fields that are not null. toXML writes the opening tag and appends each field
 * through the inherited attribute helper. It then closes the opening tag and writes the end tag
 * straight after, so the element never has content.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class InviteUserInfo extends BaseModel implements Serializable{
	
	public static final String ElEMENT_USER="inviteuser";
	
	public static final int MANAGER=1;
	
	public static final String  ELEMENT_USERID="userid";
	private String userId;
	
	/**
	 * The constant is named CREATETIME, but the attribute it writes is createdate, matching the
	 * createDate field.
	 */
	public static final String  ELEMENT_CREATETIME="createdate";
	private String createDate;
	
	
	public static final String  ELEMENT_REALNAME="realname";
	private String realName;
	
	
	public static final String  ELEMENT_MOBILE="mobile";
	private String mobile;
	
	
	public static final String  ELEMENT_EMAIL="email";
	private String email;
	
	public static final String  ELEMENT_DEPARTNAME="departname";
	private String departname;

	

	
	/**
	 * All six fields are strings, so an empty string is still written; only null leaves an
	 * attribute out. For example, setting only userId and email gives an inviteuser start tag with
	 * those two attributes, followed at once by its end tag.
	 */
	@Override
	public String toXML() {
		
		StringBuilder sb = new StringBuilder();

		sb.append(String.format("<%s ", ElEMENT_USER));
		
		if (userId != null) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_USERID, userId);
		}
		
		if (createDate != null) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_CREATETIME, createDate);
		}
		
		if (realName != null) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_REALNAME, realName);
		}
		
		if (mobile != null) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_MOBILE, mobile);
		}
		
		if (email != null) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_EMAIL, email);
		}
		
		if (departname != null) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_DEPARTNAME, departname);
		}

		sb.append(">");

		sb.append(String.format("</%s>", ElEMENT_USER));
		
		return sb.toString();
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}


	public String getCreateDate() {
		return createDate;
	}


	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}


	public String getRealName() {
		return realName;
	}


	public void setRealName(String realName) {
		this.realName = realName;
	}


	public String getMobile() {
		return mobile;
	}


	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public String getDepartname() {
		return departname;
	}


	public void setDepartname(String departname) {
		this.departname = departname;
	}

}
