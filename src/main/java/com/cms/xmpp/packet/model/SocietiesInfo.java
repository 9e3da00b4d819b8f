/*
 * Wraps a page of society entries together with permission flags and paging or search parameters,
 * serialized as one societies XML element. Callers set the scalar fields through setters and fill
 * the child list with addSociety or setSocieties. toXML then writes the scalars as attributes and
 * nests each child's own toXML output inside. The constructor creates the child list empty, so
 * addSociety works without any setup.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SocietiesInfo extends BaseModel {
	public static final String ELEMENT_NAME = "societies";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_SUB_EDIT = "issubedit";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_INDEX = "index";
	public static final String ATTRIBUTE_ITEM_COUNT = "itemcount";
	public static final String ATTRIBUTE_TYPE_ID = "typeid";
	public static final String ATTRIBUTE_KEYWORD = "keyword";
	public static final String ATTRIBUTE_SOCIETY_ID = "societyid";
	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	public static final String ATTRIBUTE_IS_CHONG = "ischong";
	public static final String ATTRIBUTE_SOCIETY_NAME = "societyname";
	public static final String ATTRIBUTE_IS_EXISTS = "isexists";
	public static final String ATTRIBUTE_REG_NUMS = "regnums";
	public static final String ATTRIBUTE_CHECK_POWER = "checkpower";
	public static final String ATTRIBUTE_P_MANAGE = "p_manage";
	/**
	 * The flag and count fields below are ints of which only positive values reach the XML, so 0
	 * serves as "not set" and cannot be sent explicitly.
	 */
	private int isread;
	private int isadd;
	private int isedit;
	private int issubedit;
	private int isdel;
	private int size;
	private int index;
	private int itemcount;
	private int typeid;
	private String keyword;
	private int societyid;
	private String maxtime;
	private int ischong;
	private String societyname;
	private int isexists;
	private int regnums;
	private int checkpower;
	private int p_manage;
	
	/**
	 * Holds the child entries, serialized in list order inside the societies element; toXML calls
	 * size() on it, so it must stay non-null.
	 */
	private List<SocietyInfo> societies;

	public SocietiesInfo() {
		this.societies=new ArrayList<SocietyInfo>();
	}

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

	public int getIsedit() {
		return isedit;
	}

	public void setIsedit(int isedit) {
		this.isedit = isedit;
	}

	public int getIssubedit() {
		return issubedit;
	}

	public void setIssubedit(int issubedit) {
		this.issubedit = issubedit;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getItemcount() {
		return itemcount;
	}

	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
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

	public int getIschong() {
		return ischong;
	}

	public void setIschong(int ischong) {
		this.ischong = ischong;
	}

	public String getSocietyname() {
		return societyname;
	}

	public void setSocietyname(String societyname) {
		this.societyname = societyname;
	}

	public int getIsexists() {
		return isexists;
	}

	public void setIsexists(int isexists) {
		this.isexists = isexists;
	}

	public int getRegnums() {
		return regnums;
	}

	public void setRegnums(int regnums) {
		this.regnums = regnums;
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it show up in later toXML
	 * output.
	 */
	public List<SocietyInfo> getSocieties() {
		return societies;
	}

	/**
	 * Replaces the list object itself; passing null makes both addSociety and toXML throw
	 * NullPointerException.
	 */
	public void setSocieties(List<SocietyInfo> societies) {
		this.societies = societies;
	}

	
	/**
	 * Appends to whichever list is current, including one installed by setSocieties, so duplicates
	 * are kept and the order is insertion order.
	 */
	public void addSociety(SocietyInfo society) {
		this.societies.add(society);
	}

	public int getCheckpower() {
		return checkpower;
	}

	public void setCheckpower(int checkpower) {
		this.checkpower = checkpower;
	}

	public int getP_manage() {
		return p_manage;
	}

	public void setP_manage(int p_manage) {
		this.p_manage = p_manage;
	}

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
		if (isedit > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_EDIT, isedit);
		}
		if (issubedit > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_SUB_EDIT, issubedit);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_DEL, isdel);
		}	
		if (size > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SIZE, size);
		}
		if (index > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_INDEX, index);
		}
		if (itemcount > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ITEM_COUNT, itemcount);
		}
		if (typeid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TYPE_ID, typeid);
		}
		if (keyword != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_KEYWORD, keyword);
		}
		if (societyid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SOCIETY_ID, societyid);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_MAX_TIME, maxtime);
		}
		if (ischong > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_CHONG, ischong);
		}
		if (societyname != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SOCIETY_NAME, societyname);
		}
		if (isexists > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_IS_EXISTS, isexists);
		}
		if (regnums > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_REG_NUMS, regnums);
		}
		if (checkpower > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_CHECK_POWER, checkpower);
		}
		if (p_manage > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_P_MANAGE, p_manage);
		}
		// With children, the element is opened, each child's XML is appended and an explicit
		// closing tag is written. For example, isread=1 with two SocietyInfo entries gives
		// <societies plus the isread attribute, ">", both society elements, then </societies>.
		// With no children the tag self-closes instead.
		if (societies.size()>0) {
			buf.append(">");
			for (SocietyInfo entry : societies) {
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			buf.append("/>");
		}
		return buf.toString();
	}

}
