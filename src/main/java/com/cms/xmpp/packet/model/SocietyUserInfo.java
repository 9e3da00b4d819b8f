/*
 * Holds one member's record in a society and renders it as a self-closing societyuser XML element.
 * Callers fill it through setters or the public fields, then call toXML. Each attribute is written
 * only when its int is positive or its String is non-null, so zero and unset values are left out
 * of the output. Equality and hashing use userid alone, so hash-based collections treat any two
 * records with the same userid as one.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class SocietyUserInfo extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "societyuser";

	public static final String ATTRIBUTE_USER_ID = "userid";

	public static final String ATTRIBUTE_USER_TYPE = "usertype";

	public static final String ATTRIBUTE_USER_STATE = "userstate";

	public static final String ATTRIBUTE_SOCIETY_ID = "societyid";

	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";

	public static final String ATTRIBUTE_IS_NOT_REPLY = "isnotreply";

	public static final String ATTRIBUTE_USERNAME = "username";

	public static final String ATTRIBUTE_AVATAR = "avatar";

	public static final String ATTRIBUTE_SEX = "sex";

	public static final int REPLY_ENABLE = 0;

	public static final int REPLY_DISABLE = 1;

	private int societyid;

	private int userid;

	private int usertype;

	private int userstate;

	private String updatetime;

	/**
	 * Starts at REPLY_ENABLE (0), which toXML omits because it only writes values above zero. An
	 * isnotreply attribute appears only for REPLY_DISABLE (1) or another positive value.
	 */
	private int isnotreply = REPLY_ENABLE;

	/**
	 * These three fields have no accessors and are read directly by toXML. username and avatar are
	 * written only when non-null, and sex only when positive.
	 */
	public String username;

	public String avatar;

	public int sex;

	public int getSocietyid() {
		return societyid;
	}

	public void setSocietyid(int societyid) {
		this.societyid = societyid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public int getUserstate() {
		return userstate;
	}

	public void setUserstate(int userstate) {
		this.userstate = userstate;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsnotreply() {
		return isnotreply;
	}

	public void setIsnotreply(int isnotreply) {
		this.isnotreply = isnotreply;
	}

	/**
	 * Appends attributes to the open tag in a fixed order, then closes it with />, since this
	 * element never has children. Example: societyid 5, userid 0, updatetime null and isnotreply 1
	 * give an opening tag with only a societyid and an isnotreply attribute, then />. Attribute
	 * formatting is left to GenerateSimpleXmlAttribute from BaseModel.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (societyid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SOCIETY_ID, societyid);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_ID, userid);
		}
		if (usertype > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_TYPE, usertype);
		}
		if (userstate > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USER_STATE, userstate);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (isnotreply > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_NOT_REPLY, isnotreply);
		}
		if (username != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERNAME, username);
		}
		if (avatar != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_AVATAR, avatar);
		}
		if (sex > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SEX, sex);
		}
		
		buf.append("/>");

		return buf.toString();
	}

	/**
	 * 根据userid来判断是否相等
	 */

	@Override
	public boolean equals(Object o) {
		return (o instanceof SocietyUserInfo) && userid == (((SocietyUserInfo) o).userid);
	}

	/**
	 * Returns userid directly, which matches equals so that equal objects share a hash. All
	 * records with userid 0 compare and hash alike.
	 */
	@Override
	public int hashCode() {
		return userid;
	}

}
