/*
 * Serves both as the query for a page of footprint entries and as the reply that holds them. Query
 * fields are set through setters and reply items are added with addItem. toXML writes the query
 * fields as attributes of a speaks element, with the items as its children when there are any.
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of "my footprints" (speaks) of the work module: the query attributes and the speak
 * items the reply holds.
 */
public class WorkMyFootersInfo extends WorksInfo2 {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "speaks";
	/**
	 * Despite the ELEMENT_ prefix, these names are used as attributes of the speaks element, not
	 * as child elements.
	 */
	public static final String ELEMENT_userid = "userid";
	public static final String ELEMENT_starttime = "starttime";
	public static final String ELEMENT_endtime = "endtime";
	public static final String ELEMENT_pagesize = "pagesize";
	public static final String ELEMENT_pageindex = "pageindex";
	public static final String ELEMENT_keyword = "keyword";

	private String starttime;
	private String endtime;
	private int pagesize;
	private int pageindex;
	private String keyword;

	private final List<WorkMyFooterInfo> footers = new ArrayList<WorkMyFooterInfo>();

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// userId is inherited rather than declared here and is filled by setUserid.
		if (userId > 0) {
			GenerateSimpleXmlAttribute(buf, ELEMENT_userid, userId);
		}
		if (starttime != null) {
			GenerateSimpleXmlAttribute(buf, ELEMENT_starttime, starttime);
		}
		if (endtime != null) {
			GenerateSimpleXmlAttribute(buf, ELEMENT_endtime, endtime);
		}
		if (keyword != null) {
			GenerateSimpleXmlAttribute(buf, ELEMENT_keyword, keyword);
		}
		if (pagesize > 0) {
			GenerateSimpleXmlAttribute(buf, ELEMENT_pagesize, pagesize);
		}
		if (pageindex > 0) {
			GenerateSimpleXmlAttribute(buf, ELEMENT_pageindex, pageindex);
		}
		// With items, the element is opened, each item's own toXML is added in list order, and the
		// element is closed with </speaks>; with none, it is self-closed. For example, pagesize
		// 20, pageindex 1 and two items gives a speaks element with pagesize and pageindex and two
		// children.
		if (footers.size() > 0) {
			buf.append(">");
			for (WorkMyFooterInfo entry : footers) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}

	public void setUserid(int userid) {
		this.userId = userid;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Returns the list itself, so changes made through it show up in the next toXML.
	 */
	public List<WorkMyFooterInfo> getMyFooterInfos() {
		return footers;
	}

	/**
	 * Null items are ignored, so they never reach toXML.
	 */
	public void addItem(WorkMyFooterInfo item) {
		if (item != null) {
			footers.add(item);
		}
	}
}
