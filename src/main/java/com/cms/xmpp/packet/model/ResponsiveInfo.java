/*
 * Serializes a task as a "responsive" element. Its attributes carry ids, type, state, deletion
 * flag, timestamps, attachment string, intimity, power, copied user ids, client, executor and
 * format string. Title and content become child elements, followed by each ResponsiveUser's own
 * XML in list order. The tests differ per field: state and isdel are kept at zero, intimity and
 * power are always written, other numbers are dropped at zero, and strings are dropped only when
 * null. The element is always closed with a separate end tag.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ResponsiveInfo extends BaseModel {

	public final static String ELEMENT_NAME = "responsive";

	public static final String ATTRIBUTE_RESPONSIVEID = "responsiveid";

	public static final String ATTRIBUTE_TYPEID = "typeid";

	public static final String ATTRIBUTE_STATE = "state";

	public static final String ATTRIBUTE_ISDEL = "isdel";

	public static final String ATTRIBUTE_CREATETIME = "createtime";

	public static final String ATTRIBUTE_FINSHTIME = "finshtime";

	public static final String ATTRIBUTE_UPDATETIME = "updatetime";

	public static final String ATTRIBUTE_ATTS = "atts";

	public static final String ATTRIBUTE_INTIMITY = "intimity";

	public static final String ATTRIBUTE_COPYUSERIDS = "copyuserids";

	public static final String ATTRIBUTE_CLIENT = "client";

	public static final String ATTRIBUTE_EXECID = "execid";

	public static final String ATTRIBUTE_TITLE = "title";

	public static final String ATTRIBUTE_CONTENT = "content";

	public static final String ATTRIBUTE_power = "power";

	public static final String ATTRIBUTE_formatidstr = "formatidstr";

	/**
	 * responsiveid is a long, matching the task ids in ResReplyInfo and ResStateInfo. execid here
	 * is an int, while ResStateInfo keeps it as a String.
	 */
	private long responsiveid;

	private int typeid;

	private int state;

	private int isdel;

	private String createtime;

	private String finshtime;

	private String updatetime;

	private String atts;

	private int intimity;

	private String copyuserids;

	/**
	 * client has no default, so unlike ResReplyInfo's 3, a task leaves the client attribute out
	 * until a positive value is set.
	 */
	private int client;

	private int execid;

	private String title;

	private String content;

	private List<ResponsiveUser> responsiveUsers = new ArrayList<ResponsiveUser>();

	private String formatidstr;

	/**
	 * power is a public field with no accessor. toXML reads it directly and always writes it, so
	 * its default 0 is sent when it is never assigned.
	 */
	public int power;

	public long getResponsiveid() {
		return responsiveid;
	}

	public void setResponsiveid(long responsiveid) {
		this.responsiveid = responsiveid;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFinshtime() {
		return finshtime;
	}

	public void setFinshtime(String finshtime) {
		this.finshtime = finshtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getAtts() {
		return atts;
	}

	public void setAtts(String atts) {
		this.atts = atts;
	}

	public int getIntimity() {
		return intimity;
	}

	public void setIntimity(int intimity) {
		this.intimity = intimity;
	}

	public String getCopyuserids() {
		return copyuserids;
	}

	public void setCopyuserids(String copyuserids) {
		this.copyuserids = copyuserids;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getExecid() {
		return execid;
	}

	public void setExecid(int execid) {
		this.execid = execid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<ResponsiveUser> getResponsiveUsers() {
		return responsiveUsers;
	}

	/**
	 * Keeps the caller's list rather than a copy. It must not be null, because toXML and
	 * addResponsiveUser call methods on it.
	 */
	public void setResponsiveUsers(List<ResponsiveUser> responsiveUsers) {
		this.responsiveUsers = responsiveUsers;
	}

	public void addResponsiveUser(ResponsiveUser responsiveUser) {
		this.responsiveUsers.add(responsiveUser);
	}

	public String getFormatidstr() {
		return formatidstr;
	}

	public void setFormatidstr(String formatidstr) {
		this.formatidstr = formatidstr;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if ((getResponsiveid() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RESPONSIVEID, responsiveid);
		}
		if ((getTypeid() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPEID, typeid);
		}

		// state is kept at 0 and dropped only when negative, so a fresh object sends state="0";
		// setting -1 is the way to omit it.
		if ((getState() >= 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATE, state);
		}

		// isdel > -1 means any value of 0 or more is written, including the default 0, which is
		// the same rule as state.
		if ((getIsdel() > -1)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEL, isdel);
		}
		if ((getCreatetime() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATETIME, createtime);
		}

		if ((getFinshtime() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FINSHTIME, finshtime);
		}

		if ((getUpdatetime() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		}

		if ((getAtts() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTS, atts);
		}

		// Both are written with no condition, so even untouched objects carry intimity="0" and
		// power="0".
		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_INTIMITY, intimity);
		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_power, power);

		if ((getCopyuserids() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COPYUSERIDS, copyuserids);
		}

		if ((getClient() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}

		if ((getExecid() > 0)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_EXECID, execid);
		}

		if ((getFormatidstr() != null)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_formatidstr, formatidstr);
		}

		// Title and content go through the child-element helper rather than attributes, so they
		// follow the start tag in that order, before any users.
		sb.append(">");
		if (getTitle() != null) {
			GenerateSimpleXmlChild(sb, ATTRIBUTE_TITLE, title);
		}

		if (getContent() != null) {
			GenerateSimpleXmlChild(sb, ATTRIBUTE_CONTENT, content);
		}

		// Each ResponsiveUser renders itself. The size check only skips the loop, since an empty
		// list would add nothing anyway.
		if (responsiveUsers.size() > 0) {
			for (ResponsiveUser entry : responsiveUsers) {
				sb.append(entry.toXML());
			}
		}

		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}
}
