/*
 * Represents a department with its position values, counts and icon, and serialises it as one
 * self-closing depart element. Fields are set through accessors or, for the public fields,
 * directly. toXML then emits each field as an attribute in a fixed order. Ints appear only above
 * zero, strings only when non-null, the name only when it is also non-empty, and disabled only
 * when true. With every field at its default, the result is a bare depart tag.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class DepartmentInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "depart";
	
	public static final String ATTRIBUTE_DEPART_ID = "id";
	
	public static final String ATTRIBUTE_LEFT_VALUE = "left";
	
	public static final String ATTRIBUTE_DEPART_NAME = "name";
	
	public static final String ATTRIBUTE_PARENT_ID = "pid";
	
	public static final String ATTRIBUTE_RIGHT_VALUE = "right";
	
	public static final String ATTRIBUTE_SORT = "sort";
	
	public static final String ATTRIBUTE_TOTAL_CHILD = "child";
	
	public static final String ATTRIBUTE_TOTAL_USER = "user";
	
	public static final String ATTRIBUTE_DISABLED = "disabled";
	
	public static final String ATTRIBUTE_ICOID = "icoid";
	
	public static final String ATTRIBUTE_ICOPATH = "icopath";
	
	public static final String ATTRIBUTE_UPDATE_TIME = "updatetime";
	
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	
	public static final String ATTRIBUTE_enterpriseid = "enterpriseid";
	
	public static final String ATTRIBUTE_industrytext = "industrytext";
	
	public static final String ATTRIBUTE_logo = "logo";
	
	public static final String ATTRIBUTE_rowid = "rowid";
	
	public static final String ATTRIBUTE_companyuserscount = "companyuserscount";
	
	public static final String ATTRIBUTE_onlinesuserscount = "onlinesuserscount";
	/**
	 * enterpriseid through onlinesuserscount are public, have no accessors, and are written only
	 * when above zero or non-null.
	 */
	public int enterpriseid;
	public String industrytext;
	public String logo;
	public int rowid;
	public int companyuserscount;
	public int onlinesuserscount;
	/**
	 * Not read by toXML; the child attribute is filled from totalChild instead.
	 */
	public int child;
	
	private int departId;
	
	/**
	 * leftValue and rightValue are each written only when above zero, as the left and right
	 * attributes.
	 */
	private int leftValue;
	
	private String departName;
	
	private int parentId;
	
	private int rightValue;
	
	private int sort;
	
	private int totalChild;
	
	private int totalUser;
	
	private boolean disabled;
	
	/**
	 * Sent as the icoid attribute, and iconpath as icopath, not under the field names.
	 */
	private int iconid;
	
	private String iconpath;
	
	private String updatetime;// 部门更新时间
	
	/**
	 * Only values above zero are sent, so a record whose isdel is 0 carries no isdel attribute.
	 */
	private int isdel;// 删除标记
	
	public int getDepartId() {
		return departId;
	}
	
	public void setDepartId(int id) {
		this.departId = id;
	}
	
	public int getParentId() {
		return parentId;
	}
	
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	
	public String getDepartName() {
		return departName;
	}
	
	public void setDepartName(String name) {
		this.departName = name;
	}
	
	public int getTotalUser() {
		return totalUser;
	}
	
	public void setTotalUser(int totalUser) {
		this.totalUser = totalUser;
	}
	
	public int getTotalChild() {
		return totalChild;
	}
	
	public void setTotalChild(int totalChild) {
		this.totalChild = totalChild;
	}
	
	public int getSort() {
		return sort;
	}
	
	public void setSort(int sort) {
		this.sort = sort;
	}
	
	public int getLeftValue() {
		return leftValue;
	}
	
	public void setLeftValue(int leftValue) {
		this.leftValue = leftValue;
	}
	
	public int getRightValue() {
		return rightValue;
	}
	
	public void setRightValue(int rightValue) {
		this.rightValue = rightValue;
	}
	
	public boolean isDisabled() {
		return disabled;
	}
	
	public void setDisabled(boolean isDisabled) {
		this.disabled = isDisabled;
	}
	
	public int getIconId() {
		return iconid;
	}
	
	public void setIconId(int iconid) {
		this.iconid = iconid;
	}
	
	public String getIconPath() {
		return iconpath;
	}
	
	public void setIconPath(String path) {
		this.iconpath = path;
	}
	
	public String getUpdateTime() {
		return updatetime;
	}
	
	public void setUpdateTime(String time) {
		this.updatetime = time;
	}
	
	public int getIsDel() {
		return isdel;
	}
	
	public void setIsDel(int idDel) {
		this.isdel = idDel;
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Zero ids are dropped: a department with parentId 0 goes out with no pid attribute, the
		// same as one whose parent was never set.
		if (departId > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DEPART_ID, departId);
		}
		if (leftValue > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LEFT_VALUE, leftValue);
		}
		// Unlike the other strings, an empty name is also skipped, so setDepartName("") gives the
		// same output as null.
		if (departName != null && !departName.isEmpty()) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DEPART_NAME, departName);
		}
		if (parentId > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PARENT_ID, parentId);
		}
		if (rightValue > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RIGHT_VALUE, rightValue);
		}
		if (sort > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
		}
		if (totalChild > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TOTAL_CHILD, totalChild);
		}
		if (totalUser > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TOTAL_USER, totalUser);
		}
		// The boolean is written only when true; false is shown by the attribute being absent.
		if (disabled) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DISABLED, disabled);
		}
		if (iconid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ICOID, iconid);
		}
		if (iconpath != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ICOPATH, iconpath);
		}
		if (updatetime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATE_TIME, updatetime);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if (enterpriseid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_enterpriseid, enterpriseid);
		}
		if (industrytext != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_industrytext, industrytext);
		}
		if (logo != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_logo, logo);
		}
		if (rowid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_rowid, rowid);
		}
		if (companyuserscount > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_companyuserscount, companyuserscount);
		}
		if (onlinesuserscount > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_onlinesuserscount, onlinesuserscount);
		}
		
		// No child elements exist, so the tag always closes itself after the attributes.
		sb.append("/>");
		return sb.toString();
	}
}
