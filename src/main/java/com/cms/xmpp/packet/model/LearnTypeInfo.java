/*
 * Carries one learning-type record and renders it through toXML as a single self-closing learntype
 * element with no children. The record holds an id, a name, a parent id, an update time, left and
 * right values and a deletion flag. LearnTypesInfo nests these elements inside its own. Integer
 * fields are written only when greater than zero, and String fields only when they are non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

//共享学习类型
public class LearnTypeInfo extends BaseModel{

	public static final String ELEMENT_NAME = "learntype";

	public static final String ATTRIBUTE_TYPEID = "typeid";
	public static final String ATTRIBUTE_TYPENAME = "typename";
	public static final String ATTRIBUTE_TYPE_PARENTID = "parentid";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_LEFTVALUE = "leftvalue";
	public static final String ATTRIBUTE_RIGHTVALUE = "rightvalue";
	public static final String ATTRIBUTE_ISDEL = "isdel";
	
	private int typeid;
	private String typename;
	private int parentid;
	private String updatetime;
	private int leftvalue;
	private int rightvalue;
	private int isdel;
	public int getTypeid() {
		return typeid;
	}
	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public int getLeftvalue() {
		return leftvalue;
	}
	public void setLeftvalue(int leftvalue) {
		this.leftvalue = leftvalue;
	}
	public int getRightvalue() {
		return rightvalue;
	}
	public void setRightvalue(int rightvalue) {
		this.rightvalue = rightvalue;
	}
	public int getIsdel() {
		return isdel;
	}
	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}



	/**
	 * Attributes are written in field order. Because this element never has children, the output
	 * always ends with a self-closing bracket.
	 */
	@Override
	public String toXML(){
    	StringBuilder sb = new StringBuilder();
    	sb.append(String.format("<%s", ELEMENT_NAME));  
    	// A value of 0 is omitted. For example, a type whose parentid is 0 is written with no
    	// parentid attribute at all.
    	if (typeid > 0){
    		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPEID, typeid);
    	}
    	// Only null suppresses typename or updatetime. An empty string is still written as an
    	// attribute with an empty value.
    	if (typename != null){
    		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPENAME, typename);
    	}
    	if (parentid > 0){
    		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TYPE_PARENTID, parentid);
    	}
    	if (updatetime != null){
    		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
    	}
    	if (leftvalue > 0){
    		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_LEFTVALUE, leftvalue);
    	}
    	if (rightvalue > 0){
    		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RIGHTVALUE, rightvalue);
    	}
    	if (isdel > 0){
    		GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEL, isdel);
    	}

		sb.append("/>");
    	
    	return sb.toString();
	}
}
