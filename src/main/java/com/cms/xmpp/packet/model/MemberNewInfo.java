/*
 * Holds the data of one membernew record tied to an enterprise and an industry, and writes it as a
 * self-closing membernew element. Fields are public and the serialised ones also have matching
 * accessors, so callers can use either route. toXML writes integers only when above zero and
 * strings only when non-null, never nesting children.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class MemberNewInfo extends BaseModel {
	public static final String ELEMENT_NAME = "membernew";
	
	public static final String ATTRIBUTE_ENTERPRISEID = "enterpriseid";
	public static final String ATTRIBUTE_ENTERPRISENAME = "enterprisename";
	public static final String ATTRIBUTE_INDUSTRYID = "industryid";
	public static final String ATTRIBUTE_INDUSTRYTEXT = "industrytext";
	public static final String ATTRIBUTE_ICON = "icon";
	public static final String ATTRIBUTE_NEWSID = "newsid";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_DESCRIBE = "describe";
	public static final String ATTRIBUTE_CREATETIME = "createtime";
	public static final String ATTRIBUTE_COLLECTCOUNT = "collectcount";
	
	public int enterpriseid;
	public String enterprisename;
	public int industryid;
	public String industrytext;
	public String icon;
	public int newsid;
	public String title;
	public String describe;
	public String createtime;
	/**
	 * Kept as a String, so toXML tests it for null rather than for a positive number, and an empty
	 * string is still written.
	 */
	public String collectcount;
	/**
	 * These three fields have no accessors here and are not written by toXML.
	 */
	public int	loadingState;
	public String loadingText;
	public int itemType;
	
	public int getEnterpriseid() {
		return enterpriseid;
	}
	public void setEnterpriseid(int enterpriseid) {
		this.enterpriseid = enterpriseid;
	}
	public String getEnterprisename() {
		return enterprisename;
	}
	public void setEnterprisename(String enterprisename) {
		this.enterprisename = enterprisename;
	}
	public int getIndustryid() {
		return industryid;
	}
	public void setIndustryid(int industryid) {
		this.industryid = industryid;
	}
	public String getIndustrytext() {
		return industrytext;
	}
	public void setIndustrytext(String industrytext) {
		this.industrytext = industrytext;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getNewsid() {
		return newsid;
	}
	public void setNewsid(int newsid) {
		this.newsid = newsid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getCollectcount() {
		return collectcount;
	}
	public void setCollectcount(String collectcount) {
		this.collectcount = collectcount;
	}
	/**
	 * Attributes follow a fixed order from enterpriseid to collectcount. With enterpriseid=4 and a
	 * title set, the output is the membernew tag carrying exactly those two attributes, closed
	 * with />.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ELEMENT_NAME));
        if (enterpriseid > 0) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ENTERPRISEID, enterpriseid);
		}
        if (enterprisename != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ENTERPRISENAME, enterprisename);
		}
       // An industryid of 0 is skipped, so an item with no industry set and one with industry 0
       // serialise identically.
       if (industryid > 0) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_INDUSTRYID, industryid);
		}
       if (industrytext != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_INDUSTRYTEXT, industrytext);
		}
       if (icon != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ICON, icon);
		}
       if (newsid > 0) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NEWSID, newsid);
		}
       if (title != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TITLE, title);
		}
       if (describe != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DESCRIBE, describe);
		}
       if (createtime != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATETIME, createtime);
		}
       if (collectcount != null) {
        	GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COLLECTCOUNT, collectcount);
		}
		sb.append("/>");
		return sb.toString();
	}

	

}
