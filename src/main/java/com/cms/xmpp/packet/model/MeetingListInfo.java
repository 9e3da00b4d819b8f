/*
 * Describes a conference list query and, when filled, the conferences returned for it, written as
 * one conferences XML element. The setters fill the paging values, the time range, the keyword and
 * the filter values. toXML writes each of these as an attribute only when an int is above zero or
 * a string is not null. Each MeetingDetilInfo added through setmDetilInfos is written by its own
 * toXML as a child element. With no entries the element is self-closing. The client value starts
 * at 3, so it is sent unless a caller sets it to zero or below.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/***
 * Conferences
 */

public class MeetingListInfo extends BaseModel {

	public static final String ATTRIBUTE_CONFERENCEID = "conferenceid";

	public static final String ATTRIBUTE_MINTIME = "mintime";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_USERID = "userid";// 当前用户
	public static final String ATTRIBUTE_ISSERACH = "issearch";// 是否搜索模式
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_KEYWORD = "keyword";// 关键字
	public static final String ATTRIBUTE_USERROLE = "userrole";// 当前用户角色ID
	public static final String ATTRIBUTE_STATE = "state";// 会议状态
	public static final String ATTRIBUTE_TAGID = "tagid";// 会议标签ID
	public static final String ATTRIBUTE_TYPE = "type";// 会议类型

	public static final String ATTRIBUTE_ISMINUTES = "isminutes";// 是否仅包含纪要

	public static final String ATTRIBUTE_ISJOINUSER = "isjoinuser";// 是否仅包含自己参与的会议

	public static final String ATTRIBUTE_CLIENT = "client";

	public static final String ATTRIBUTE_ISREAD = "isread";

	public static final String ATTRIBUTE_ISCHECKIN = "ischeckin";// 是否签到
	public static final String ATTRIBUTE_ISCANCEL = "iscancel";// 是否取消

	/**
	 * Attribute name for pulltype, which unlike the other filters in this class is held as a
	 * String and tested against null.
	 */
	public static final String ATTRIBUTE_pulltype = "pulltype";
	public static final String ELEMENT_NAME = "conferences";
	/**
	 * 会议ID
	 */
	private int conferenceid;
	/***
	 * 最小时间
	 */
	private String mintime;

	/***
	 * 最大时间
	 */
	private String maxtime;
	/**
	 * 当前用户
	 */
	private int userid;
	/**
	 * 是否搜索模式
	 */
	private int issearch;
	/***
	 * 页码
	 */
	private int page;
	/** 页大小 */
	private int size;
	/***
	 * 搜索关键字
	 */
	private String keyword;
	/***
	 * 当前用户角色ID
	 */
	private int userrole;
	/***
	 * 会议状态
	 */
	private int state;
	/***
	 * 会议标签ID
	 */
	private int tagid;
	/***
	 * 会议类型
	 */
	private int type;
	/***
	 * 是否已读
	 */
	private int isread;
	/**
	 * 是否仅包含自己参与的会议
	 */
	private int isjoinuser;
	/***
	 * 是否取消
	 */
	private int iscancel;
	/***
	 * 是否签到
	 */
	private int ischeckin;
	/***
	 * 是否纪要
	 */
	private int isminutes;
	/**
	 * 客户端
	 */
	private int client = 3;

	/**
	 * Only grows through setmDetilInfos; its size decides whether toXML writes child elements or a
	 * self-closing tag.
	 */
	private List<MeetingDetilInfo> mDetilInfos = new ArrayList<MeetingDetilInfo>();

	/**
	 * 拉取类型
	 */
	private String pulltype;

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public String getMintime() {
		return mintime;
	}

	public void setMintime(String mintime) {
		this.mintime = mintime;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getConferenceid() {
		return conferenceid;
	}

	public void setConferenceid(int conferenceid) {
		this.conferenceid = conferenceid;
	}

	public int getIssearch() {
		return issearch;
	}

	public void setIssearch(int issearch) {
		this.issearch = issearch;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getUserrole() {
		return userrole;
	}

	public void setUserrole(int userrole) {
		this.userrole = userrole;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the list held by this object, not a copy; changes made through it appear in the next
	 * toXML call.
	 */
	public List<MeetingDetilInfo> getmDetilInfos() {
		return mDetilInfos;
	}

	/**
	 * Appends one conference to the list instead of replacing the list, so repeated calls build up
	 * the result in call order. A null entry would make toXML throw, because toXML calls toXML on
	 * each element.
	 */
	public void setmDetilInfos(MeetingDetilInfo detilInfo) {
		this.mDetilInfos.add(detilInfo);
	}

	public String getPulltype() {
		return pulltype;
	}

	public void setPulltype(String pulltype) {
		this.pulltype = pulltype;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getIscheckin() {
		return ischeckin;
	}

	public void setIscheckin(int ischeckin) {
		this.ischeckin = ischeckin;
	}

	public int getIsminutes() {
		return isminutes;
	}

	public void setIsminutes(int isminutes) {
		this.isminutes = isminutes;
	}

	public int getIscancel() {
		return iscancel;
	}

	public void setIscancel(int iscancel) {
		this.iscancel = iscancel;
	}

	public int getIsjoinuser() {
		return isjoinuser;
	}

	public void setIsjoinuser(int isjoinuser) {
		this.isjoinuser = isjoinuser;
	}

	@Override
	public String toXML() {
		// Each filter becomes an attribute of the opening tag. The order of the if blocks fixes
		// the order in which the attributes are written.
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (conferenceid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CONFERENCEID, conferenceid);
		}
		if (mintime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MINTIME, mintime);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAXTIME, maxtime);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERID, userid);
		}
		if (issearch > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISSERACH, issearch);
		}
		// Paging values appear only when positive. A request for page 1 with size 20 writes both,
		// while an object left at 0 for both writes neither.
		if (page > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_PAGE, page);
		}
		if (size > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SIZE, size);
		}

		// An empty keyword is not null and is still written; only null leaves the attribute out.
		if (keyword != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_KEYWORD, keyword);
		}
		if (userrole > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USERROLE, userrole);
		}
		if (state > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_STATE, state);
		}
		if (tagid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TAGID, tagid);
		}
		if (type > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TYPE, type);
		}
		// Because client starts at 3, this attribute is present on a freshly built object; setting
		// it to 0 is the only way to drop it.
		if (client > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CLIENT, client);
		}
		if (isread > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISREAD, isread);
		}
		if (ischeckin > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISCHECKIN, ischeckin);
		}

		if (isminutes > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISMINUTES, isminutes);
		}
		if (iscancel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISCANCEL, iscancel);
		}

		if (isjoinuser > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISJOINUSER, isjoinuser);
		}
		if (pulltype != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_pulltype, pulltype);
		}
		// For example, a query with userid 7 and no conferences ends in "/>". Once one
		// MeetingDetilInfo is added, the output becomes an open conferences tag with that
		// conference element inside and a closing conferences tag.
		if (mDetilInfos.size() > 0) {
			buf.append(">");
			// Conferences are written in the order they were added, each through its own toXML.
			for (MeetingDetilInfo detils : mDetilInfos) {
				buf.append(detils.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}

}
