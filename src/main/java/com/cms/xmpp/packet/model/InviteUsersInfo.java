/*
 * Holds one inviting user's identifier, flags and four permission values, renders them as an empty
 * inviteusers element, and answers permission checks. toXML writes userId, isActive and isRefuse
 * when non-null and the int permissions when not -1, then closes with an explicit end tag. The
 * list of InviteUserInfo entries is kept beside these fields, but toXML does not write it. Those
 * entries are reached only through getUserInfoList and addItem.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class InviteUsersInfo extends BaseModel implements Serializable {

	public static final String ElEMENT_USERS = "inviteusers";

	/**
	 * A permission field equal to 1 counts as granted; -1 means unset, and any other value counts
	 * as not granted.
	 */
	public static final int MANAGER = 1;

	public static final String ELEMENT_USERID = "userid";
	private String userId;

	public static final String ELEMENT_IS_ACTIVE = "isactive";
	private String isActive;

	public static final String ELEMENT_IS_REFUSE = "isrefuse";
	private String isRefuse;

	public static final String ELEMENT_CHECKPOWER = "checkpower";
	/**
	 * These five ints start at -1, the marker toXML uses to skip them, so 0 is a real value and is
	 * written.
	 */
	private int checkPower = -1;

	public static final String ELEMENT_PMANAGER = "p_manage";
	private int p_manage = -1;

	public static final String ELEMENT_USER = "p_user";
	private int p_user = -1;

	public static final String ELEMENT_DEP = "p_department";
	private int p_department = -1;

	public static final String ELEMENT_ROLE = "p_role";
	private int p_role = -1;

	private ArrayList<InviteUserInfo> userInfoList = new ArrayList<InviteUserInfo>();

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		sb.append(String.format("<%s ", ElEMENT_USERS));

		if (userId != null) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_USERID, userId);
		}

		if (isActive != null) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_IS_ACTIVE, isActive);
		}

		if (isRefuse != null) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_IS_REFUSE, isRefuse);
		}

		if (checkPower != -1) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_CHECKPOWER, checkPower);
		}

		if (p_manage != -1) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_PMANAGER, p_manage);
		}

		if (p_user != -1) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_USER, p_user);
		}

		if (p_department != -1) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_DEP, p_department);
		}

		if (p_role != -1) {
			GenerateSimpleXmlAttribute(sb, ELEMENT_ROLE, p_role);
		}

		sb.append(">");

		sb.append(String.format("</%s>", ElEMENT_USERS));

		return sb.toString();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getIsActive() {
		return isActive;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public String getIsRefuse() {
		return isRefuse;
	}

	public void setIsRefuse(String isRefuse) {
		this.isRefuse = isRefuse;
	}

	public int getCheckPower() {
		return checkPower;
	}

	public void setCheckPower(int checkPower) {
		this.checkPower = checkPower;
	}

	public int getP_manage() {
		return p_manage;
	}

	public void setP_manage(int p_manage) {
		this.p_manage = p_manage;
	}

	public ArrayList<InviteUserInfo> getUserInfoList() {
		return userInfoList;
	}

	/**
	 * Replacing the list with null makes a later addItem throw NullPointerException.
	 */
	public void setUserInfoList(ArrayList<InviteUserInfo> userInfoList) {
		this.userInfoList = userInfoList;
	}

	public void addItem(InviteUserInfo userInfo) {
		userInfoList.add(userInfo);
	}

	public int getP_user() {
		return p_user;
	}

	public void setP_user(int p_user) {
		this.p_user = p_user;
	}

	public int getP_department() {
		return p_department;
	}

	public void setP_department(int p_department) {
		this.p_department = p_department;
	}

	public int getP_role() {
		return p_role;
	}

	public void setP_role(int p_role) {
		this.p_role = p_role;
	}

	/**
	 * Returns true if at least one of p_manage, p_department, p_role or p_user equals MANAGER;
	 * checkPower plays no part. For example, p_role=1 with the rest at -1 gives true here and in
	 * haveRolePower, but false in haveDepartPower and haveUserPower.
	 */
	public boolean havePower() {
		return (p_manage == MANAGER || p_department == MANAGER
				|| p_role == MANAGER || p_user == MANAGER);
	}

	public boolean haveDepartPower() {
		return p_department == MANAGER;
	}

	public boolean haveRolePower() {
		return p_role == MANAGER;
	}

	public boolean haveUserPower() {
		return p_user == MANAGER;
	}

}
