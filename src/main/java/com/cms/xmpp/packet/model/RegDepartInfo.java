/*
 * Describes one department and writes it as a self-closing depart element. Integer fields are
 * written only when non-zero, and departName only when non-null. RegDepartsInfo collects these
 * elements and wraps them in a departs element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * 部门信息
 */
public class RegDepartInfo extends BaseModel {

	public static final String ELEMENT_NAME = "depart";
	public static final String ATTRIBUTE_DEPARTID = "departid";
	public static final String ATTRIBUTE_PARENTID = "parentid";
	public static final String ATTRIBUTE_DEPARTNAME = "departname";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_OLDID = "oldid";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	
	public static final String ATTRIBUTE_LEFTVALUE = "leftvalue";
	public static final String ATTRIBUTE_RIGHTVALUE = "rightvalue";

	private int departId;// 主键ID
	private int parentId;// 父id
	private int leftValue;// 树状编码
	private int rightValue;// 树状编码
	private String departName;// 组名
	private int sort;// 标识：0表示车间下的部门，1表示车间
	private int oldId;// 旧版id,辅助同步数据
	/**
	 * Its XML attribute name is isdel, from ATTRIBUTE_ISDEL, even though the field is named idDel.
	 */
	private int idDel;// 删除标识:1表示已删除(中间占位),0表示有效

	public RegDepartInfo() {
		
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", RegDepartInfo.ELEMENT_NAME));
        // Each int field is tested with != 0, so negative values are written but zero is always
        // omitted. A department with parentId 0 and sort 0 therefore gets no parentid or sort
        // attribute. Attributes are written in this order: departid, parentid, departname, sort,
        // oldid, isdel, leftvalue, rightvalue. That order differs from the order in which the
        // fields are declared.
        if(departId != 0){
        	GenerateSimpleXmlAttribute(sb, RegDepartInfo.ATTRIBUTE_DEPARTID, departId);
        }
        if(parentId != 0){
        	GenerateSimpleXmlAttribute(sb, RegDepartInfo.ATTRIBUTE_PARENTID, parentId);
        }
        if(departName != null){
        	GenerateSimpleXmlAttribute(sb, RegDepartInfo.ATTRIBUTE_DEPARTNAME, departName);
        }
        if(sort != 0){
        	GenerateSimpleXmlAttribute(sb, RegDepartInfo.ATTRIBUTE_SORT, sort);
        }
        if(oldId != 0){
        	GenerateSimpleXmlAttribute(sb, RegDepartInfo.ATTRIBUTE_OLDID, oldId);
        }
        if(idDel != 0){
        	GenerateSimpleXmlAttribute(sb, RegDepartInfo.ATTRIBUTE_ISDEL, idDel);
        }
        if(leftValue != 0){
        	GenerateSimpleXmlAttribute(sb, RegDepartInfo.ATTRIBUTE_LEFTVALUE, leftValue);
        }
        if(rightValue != 0){
        	GenerateSimpleXmlAttribute(sb, RegDepartInfo.ATTRIBUTE_RIGHTVALUE, rightValue);
        }
        // The element is always self-closing. If every field is zero or null, the result is just
        // "<depart/>".
        sb.append("/>");
        
		return sb.toString();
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

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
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

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getOldId() {
		return oldId;
	}

	public void setOldId(int oldId) {
		this.oldId = oldId;
	}

	public int getIdDel() {
		return idDel;
	}

	public void setIdDel(int idDel) {
		this.idDel = idDel;
	}

}
