/*
 * Carries the filters of a response list query, such as paging, time bounds, keyword, user, role,
 * type and state, together with any ResponsiveInfo entries, and serializes both as one responsives
 * XML element. Callers set the filters through setters and either add entries with
 * addResponsiveInfo or replace the list with setResponsiveInfos. toXML writes each filter as an
 * attribute only when it holds a value, then nests each entry's own XML inside the element. With
 * no entries the element closes itself.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ResponsivesInfo
 * @Description: 反应列表
 *
 */
public class ResponsivesInfo extends BaseModel {

	public static final String ELEMENT_NAME = "responsives";
	/**
	 * The attribute name id differs from the field name responsiveid.
	 */
	public static final String ATTRIBUTE_RESPONSIVEID = "id";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_ISREAD = "isread";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_MINTIME = "mintime";
	public static final String ATTRIBUTE_ISSERACH = "isserach";
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_MYROLE = "myrole";
	public static final String ATTRIBUTE_KEYWORD = "keyword";
	public static final String ATTRIBUTE_TYPEID = "typeid";
	public static final String ATTRIBUTE_RSTATE = "rstate";
	public static final String ATTRIBUTE_ADDTIMES = "addtimes";
	public static final String ATTRIBUTE_ADDTIMEE = "addtimee";
	public static final String ATTRIBUTE_IS_DETAIL = "isdetail";

	/**
	 * toXML treats numeric fields left at 0 as unset and never writes them; page starts at 0
	 * explicitly for the same effect.
	 */
	private long responsiveid;
	private int client;
	private int isread;
	private String maxtime;
	private String mintime;
	private int isserach;
	private int page = 0;
	private int size;
	private String keyword;
	private int userid;
	private int myrole;
	private String addtimes;
	private String addtimee;
	private int typeid;
	private int rstate;
	private int isdetail;

	/**
	 * The list starts empty so addResponsiveInfo can append at once; toXML reads its size
	 * directly.
	 */
	private List<ResponsiveInfo> responsiveInfos = new ArrayList<ResponsiveInfo>();

	public long getResponsiveid() {
		return responsiveid;
	}

	public void setResponsiveid(long responsiveid) {
		this.responsiveid = responsiveid;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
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

	public String getMintime() {
		return mintime;
	}

	public void setMintime(String mintime) {
		this.mintime = mintime;
	}

	public int getIsserach() {
		return isserach;
	}

	public void setIsserach(int isserach) {
		this.isserach = isserach;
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

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getMyrole() {
		return myrole;
	}

	public void setMyrole(int myrole) {
		this.myrole = myrole;
	}

	public String getAddtimes() {
		return addtimes;
	}

	public void setAddtimes(String addtimes) {
		this.addtimes = addtimes;
	}

	public String getAddtimee() {
		return addtimee;
	}

	public void setAddtimee(String addtimee) {
		this.addtimee = addtimee;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getRstate() {
		return rstate;
	}

	public void setRstate(int rstate) {
		this.rstate = rstate;
	}

	public List<ResponsiveInfo> getResponsiveInfos() {
		return responsiveInfos;
	}

	public void setResponsiveInfos(List<ResponsiveInfo> responsiveInfos) {
		this.responsiveInfos = responsiveInfos;
	}

	/**
	 * Appends to whatever list is current, including a list passed in through setResponsiveInfos,
	 * so that caller's list also grows.
	 */
	public void addResponsiveInfo(ResponsiveInfo responsiveInfos) {
		this.responsiveInfos.add(responsiveInfos);
	}

	public int getIsdetail() {
		return isdetail;
	}

	public void setIsdetail(int isdetail) {
		this.isdetail = isdetail;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// Attributes are appended while the start tag is still open, so closing it with > or />
		// has to wait until every attribute is written.
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (responsiveid > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RESPONSIVEID,
					responsiveid);
		}

		if (client > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CLIENT, client);
		}

		if (isread > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISREAD, isread);
		}

		if (maxtime != null) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxtime);
		}

		if (mintime != null) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MINTIME, mintime);
		}

		if (isserach > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISSERACH, isserach);
		}

		if (page > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGE, page);
		}

		if (size > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIZE, size);
		}

		// A keyword that is empty or only whitespace is skipped, but a non-blank keyword is
		// written as given; for example " a " goes out with its spaces.
		if (keyword != null && !keyword.trim().equals("")) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_KEYWORD, keyword);
		}

		if (userid > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		}

		if (myrole > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MYROLE, myrole);
		}

		// The addtimes and addtimee bounds follow the same blank-string rule as keyword, unlike
		// maxtime and mintime, which are written whenever they are non-null, even when empty.
		if (addtimes != null && !addtimes.trim().equals("")) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDTIMES, addtimes);
		}
		if (addtimee != null && !addtimee.trim().equals("")) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDTIMEE, addtimee);
		}

		if (rstate > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RSTATE, rstate);
		}

		if (typeid > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPEID, typeid);
		}

		if (isdetail > 0) {
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DETAIL,
					isdetail);
		}

		// Entries turn the start tag into an open element that holds each entry's XML in list
		// order, followed by a matching end tag; with no entries the output is <responsives .../>.
		if (responsiveInfos.size() > 0) {
			sb.append(">");
			for (ResponsiveInfo info : responsiveInfos) {
				sb.append(info.toXML());
			}

			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}

		return sb.toString();
	}

}
