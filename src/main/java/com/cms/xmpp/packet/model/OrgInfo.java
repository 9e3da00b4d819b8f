/*
 * Models an "org" XMPP element describing an organisation, written as one self-closing tag whose
 * data sits in attributes. It implements Serializable, so instances can be stored or passed with
 * standard Java serialization. isSelected and intentFrom have getters and setters but toXML does
 * not write them, so they hold only local state that never reaches the XML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class OrgInfo extends BaseModel implements Serializable{
	public static final String ELEMENT_NAME = "org";
	public static final String ATTRIBUTE_ROOTID = "rootid";
	public static final String ATTRIBUTE_USEFOR = "usefor";
	public static final String ATTRIBUTE_COMPANYNAME= "companyname";
	/**
	 * Declared with an ELEMENT_ prefix but used by toXML as an attribute name, like
	 * ELEMENT_LIMITUSER and ELEMENT_COMPANYNO below.
	 */
	public static final String ELEMENT_EXPIREDTIME= "expiredtime";
	private boolean isSelected;
	private int rootId;
	private String companyName;
	private String smallName; //缩写
	private String expiredTime; //过期时间
	private String limitUser; //最大单位员工数
	private String companyno; //公司号

	public static final String ATTRIBUTE_SMALL_FLAG = "smallname";
	public static final String ELEMENT_LIMITUSER = "limituser";
	public static final String ELEMENT_COMPANYNO = "companyno";

	private int usefor;

	private String intentFrom;


	public String getIntentFrom() {
		return intentFrom;
	}

	public void setIntentFrom(String intentFrom) {
		this.intentFrom = intentFrom;
	}

	/**
	 * Writes attributes in a fixed order that differs from declaration order: rootid, companyname,
	 * smallname, expiredtime, limituser, companyno, usefor. The int fields are checked with != 0,
	 * so unlike the > 0 checks in the other models, a negative rootId or usefor is still written
	 * and only zero is left out. The tag ends with "/>" and never has children.
	 */
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if(this.rootId != 0){
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ROOTID,rootId);
    	}

		if(this.companyName != null){
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_COMPANYNAME,companyName);
    	}

		if(this.smallName != null){
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_SMALL_FLAG,smallName);
    	}
		if(this.expiredTime != null){
			this.GenerateSimpleXmlAttribute(buf, ELEMENT_EXPIREDTIME,expiredTime);
    	}

		if(this.limitUser != null){
			this.GenerateSimpleXmlAttribute(buf, ELEMENT_LIMITUSER,limitUser);
    	}
		if(this.companyno != null){
			this.GenerateSimpleXmlAttribute(buf, ELEMENT_COMPANYNO, companyno);
    	}

		if(this.usefor !=0){
			this.GenerateSimpleXmlAttribute(buf, ATTRIBUTE_USEFOR,usefor);
    	}
		buf.append("/>");
		return buf.toString();
	}

	public String getCompanyno() {
		return companyno;
	}

	public void setCompanyno(String companyno) {
		this.companyno = companyno;
	}

	public String getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	public String getLimitUser() {
		return limitUser;
	}

	public void setLimitUser(String limitUser) {
		this.limitUser = limitUser;
	}

	public String getSmallName() {
		return smallName;
	}

	public void setSmallName(String smallName) {
		this.smallName = smallName;
	}

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public boolean isSelected() {

		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {

		this.isSelected = isSelected;
	}

	public int getUsefor() {
		return usefor;
	}

	public void setUsefor(int usefor) {
		this.usefor = usefor;
	}


}
