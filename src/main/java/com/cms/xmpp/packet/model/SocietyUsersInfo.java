/*
 * Groups a society's member records under one societyusers XML element, together with int flags, a
 * society id and a maxtime string. Callers set the attributes and add SocietyUserInfo entries,
 * then call toXML. It writes the flags and id when positive and maxtime when non-null, followed by
 * each member's own toXML output in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SocietyUsersInfo extends BaseModel {

	public static final String ELEMENT_NAME = "societyusers";

	public static final String ATTRIBUTE_SOCIETY_ID = "societyid";

	public static final String ATTRIBUTE_IS_READ = "isread";

	public static final String ATTRIBUTE_IS_ADD = "isadd";

	public static final String ATTRIBUTE_IS_EDIT_STATE = "iseditstate";

	public static final String ATTRIBUTE_IS_EDIT_TYPE = "isedittype";

	public static final String ATTRIBUTE_IS_EDIT_REPLY = "iseditreply";

	public static final String ATTRIBUTE_MAX_TIME = "maxtime";

	private int societyid;

	private int isread;

	private int isadd;

	private int iseditstate;

	private int isedittype;

	private int iseditreply;

	private String maxtime;

	/**
	 * Starts empty and grows through addUser. getUsers hands out this same list, so changes made
	 * through it show up in later toXML output.
	 */
	private List<SocietyUserInfo> users = new ArrayList<SocietyUserInfo>();

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public int getIseditstate() {
		return iseditstate;
	}

	public void setIseditstate(int iseditstate) {
		this.iseditstate = iseditstate;
	}

	public int getIsedittype() {
		return isedittype;
	}

	public void setIsedittype(int isedittype) {
		this.isedittype = isedittype;
	}

	public int getIseditreply() {
		return iseditreply;
	}

	public void setIseditreply(int iseditreply) {
		this.iseditreply = iseditreply;
	}

	public int getSocietyid() {
		return societyid;
	}

	public void setSocietyid(int societyid) {
		this.societyid = societyid;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<SocietyUserInfo> getUsers() {
		return users;
	}

	/**
	 * Replaces the list wholesale. toXML calls size() on it, so a null list makes toXML throw
	 * NullPointerException.
	 */
	public void setUsers(List<SocietyUserInfo> users) {
		this.users = users;
	}

	public void addUser(SocietyUserInfo user) {
		this.users.add(user);
	}

	/**
	 * Attributes come in the order isread, isadd, iseditstate, isedittype, iseditreply, societyid,
	 * maxtime, which differs from the field declaration order.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();

		buf.append(String.format("<%s", ELEMENT_NAME));

		if (isread > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_READ, isread);
		}

		if (isadd > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_ADD, isadd);
		}

		if (iseditstate > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_EDIT_STATE, iseditstate);
		}

		if (isedittype > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_EDIT_TYPE, isedittype);
		}

		if (iseditreply > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_EDIT_REPLY, iseditreply);
		}

		if (societyid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SOCIETY_ID, societyid);
		}

		if (maxtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAX_TIME, maxtime);
		}

		// With no users the element self-closes. Otherwise it gets a >, the concatenated child
		// elements and an explicit closing tag. Example: two users give the societyusers opening
		// tag, two societyuser elements, then the societyusers closing tag.
		if (users.size() > 0) {
			buf.append(">");

			for (SocietyUserInfo entry : users) {
				buf.append(entry.toXML());
			}

			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}

		return buf.toString();
	}

}
