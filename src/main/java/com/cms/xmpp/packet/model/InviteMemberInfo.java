/*
 * Describes one invited member and renders it as a self-closing member XML element. Address,
 * success, department, name and role are added as attributes only when they are set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class InviteMemberInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "member";
	
	public static final String ATTRIBUTE_ADDRESS = "address";
	
	public static final String ATTRIBUTE_SUCCESS = "success";
	
	public static final String ATTRIBUTE_DEPTID = "departid";
	
	public static final String ATTRIBUTE_NAME = "username";
	
	public static final String ATTRIBUTE_ROLEID = "roleid";
	
	private String address;

	private boolean isSuccess;
	
	private int departId;
	
	private String name;
	
	public int roleId;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public int getDepartId() {
		return departId;
	}

	public void setDepartId(int departId) {
		this.departId = departId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Strings are written when non-null and ints when non-zero. isSuccess is written only when
	 * true, so false and unset both produce no success attribute. roleId is a public field with no
	 * accessor, so callers set it directly.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		
		// A space follows the tag name before any attribute is appended.
		sb.append(String.format("<%s ", ELEMENT_NAME));

		
		if(address!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ADDRESS, address);
		}
		
		if(isSuccess){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SUCCESS, isSuccess);
		}
		
		if(departId !=0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DEPTID, departId);
		}
		
		if(name!=null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_NAME, name);
		}
		
		if(roleId!=0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ROLEID, roleId);
		}
		

		sb.append("/>");

		return sb.toString();
	}

}
