/*
 * Wraps a list of GroupInfo entries in a groups element. Optional attributes are the int flags
 * named isread, isadd, isedit, isdel, isset, isempty and isremove, plus a user id, a group id, a
 * max time and ischeckleapfrog. toXML writes each positive number and a non-empty max time. It
 * then either closes the tag at once or nests each group's XML, which nests its own friend
 * elements, giving up to three levels.
 */
package com.cms.xmpp.packet.model;

import android.text.TextUtils;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class GroupsInfo extends BaseModel {

	public static final String ELEMENT_NAME           = "groups";
	/**
	 * Despite its ELEMENT_ prefix, toXML writes this name as an attribute on groups, not as a
	 * child element.
	 */
	public static final String ELEMENT_ischeckleapfrog = "ischeckleapfrog";
	public static final String ATTRIBUTE_IS_READ      = "isread";
	public static final String ATTRIBUTE_IS_ADD 	  = "isadd";
	public static final String ATTRIBUTE_IS_EDIT 	  = "isedit";
	public static final String ATTRIBUTE_IS_DEL 	  = "isdel";
	public static final String ATTRIBUTE_IS_SET 	  = "isset";
	public static final String ATTRIBUTE_IS_EMPTY 	  = "isempty";
	public static final String ATTRIBUTE_IS_REMOVE    = "isremove";
	public static final String ATTRIBUTE_USER_ID 	  = "userid";
	public static final String ATTRIBUTE_GROUP_ID 	  = "groupid";
	public static final String ATTRIBUTE_MAX_TIME 	  = "maxtime";

	private int                   isread;
	private int                   isadd;
	private int                   isedit;
	private int                   isdel;
	private int                   isset;
	private int                   isempty;
	private int                   isremove;
	private int 				  userid;
	/**
	 * A long, unlike the int ids in GroupInfo, so the long overload of the attribute helper is
	 * used for it.
	 */
	private long 				  groupid;
	private String 				  maxtime;
	/**
	 * Final list owned by this object; getGroups returns it directly and AddGroup appends without
	 * checks, so a null entry would make toXML throw NullPointerException.
	 */
	private final List<GroupInfo> groups = new ArrayList<GroupInfo>();
	public int ischeckleapfrog;

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isRead) {
		this.isread = isRead;
	}

	public int getIsAdd() {
		return isadd;
	}

	public void setIsAdd(int isAdd) {
		this.isadd = isAdd;
	}

	public int getIsEdit() {
		return isedit;
	}

	public void setIsEdit(int isEdit) {
		this.isedit = isEdit;
	}

	public int getIsDel() {
		return isdel;
	}

	public void setIsDel(int isDel) {
		this.isdel = isDel;
	}

	public int getIsSet() {
		return isset;
	}

	public void setIsSet(int isSet) {
		this.isset = isSet;
	}

	public int getIsEmpty() {
		return isempty;
	}

	public void setIsEmpty(int isEmpty) {
		this.isempty = isEmpty;
	}

	public int getIsRemove() {
		return isremove;
	}

	public void setIsRemove(int isRemove) {
		this.isremove = isRemove;
	}

	public int getUserId() { return userid; }

	public void setUserId(int userid) {this.userid = userid;}

	public long getGroupId() { return groupid;}

	public void setGroupId(long groupid) {
		this.groupid = groupid;
	}

	public String getMaxTime() { return maxtime;}

	public void setMaxTime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<GroupInfo> getGroups() {
		return this.groups;
	}

	public void AddGroup(GroupInfo group) {
		this.groups.add(group);
	}

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("<%s", ELEMENT_NAME));

		// Every numeric attribute here uses > 0, so 0 and negative values alike are left out.
		if (isread > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_IS_READ, isread);
		}
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_IS_ADD, isadd);
		}
		if (isedit > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_IS_EDIT, isedit);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_IS_DEL, isdel);
		}
		if (isset > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_IS_SET, isset);
		}
		if (isempty > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_IS_EMPTY, isempty);
		}
		if (isremove > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_IS_REMOVE, isremove);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_USER_ID, userid);
		}
		if (groupid > 0) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_GROUP_ID, groupid);
		}
		// TextUtils.isEmpty skips both a null and an empty maxtime.
		if (!TextUtils.isEmpty(maxtime)) {
			GenerateSimpleXmlAttribute(
					builder,
					ATTRIBUTE_MAX_TIME, maxtime);
		}


		if (ischeckleapfrog > 0) {
			// Formatted inline rather than through GenerateSimpleXmlAttribute, so this value
			// bypasses that helper; %s on the int gives its decimal digits, so 1 becomes
			// ischeckleapfrog="1".
			builder.append(String.format(" %s=\"%s\"", ELEMENT_ischeckleapfrog, ischeckleapfrog));
		}

		// With groups present the tag closes with ">", each GroupInfo appends its own full
		// element, and "</groups>" follows; otherwise the tag self-closes with no space before
		// "/>".
		if (groups.size() > 0) {
			builder.append(">");
			for (GroupInfo entry : groups) {
				builder.append(entry.toXML());
			}
			builder.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			builder.append("/>");
		}
		return builder.toString();
	}
}
