/*
 * Holds one user's read state within a response, together with that user's display details, and
 * renders it as a single self-closing responsiveuser XML element through toXML. Setters fill the
 * private fields, while username, avatar and sex are assigned directly. toXML then appends each
 * attribute through the inherited GenerateSimpleXmlAttribute helper and skips values that are
 * unset.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * @ClassName: ResponsiveUser
 * @Description: 反应
 *
 */
public class ResponsiveUser extends BaseModel {


	public static final String ELEMENT_NAME = "responsiveuser";
	public static final String ATTRIBUTE_RESPONSIVEID = "responsiveid";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_USERROLEID = "userroleid";
	public static final String ATTRIBUTE_UPDATETIME = "updatetime";
	public static final String ATTRIBUTE_ISREAD = "isread";
	public static final String ATTRIBUTE_SORT = "sort";  
	// 用户名称
	public static final String ATTRIBUTE_USERNAME = "username";
	// 用户头像
	public static final String ATTRIBUTE_AVATAR = "avatar";
	// 用户性别
	public static final String ATTRIBUTE_SEX = "sex";

	/**
	 * These public display fields have no setters and are assigned directly; toXML writes username
	 * and avatar only when non-null, and sex only when it is above zero.
	 */
	public String username;
	public String avatar;
	public int sex;
	 
	
	private int responsiveid;
	private int userid;
	private int userroleid;
	private String updatetime;
	private boolean isread;
	private int sort;
	
	public int getResponsiveid() {
		return responsiveid;
	}
	public void setResponsiveid(int responsiveid) {
		this.responsiveid = responsiveid;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getUserroleid() {
		return userroleid;
	}
	public void setUserroleid(int userroleid) {
		this.userroleid = userroleid;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	
	public boolean isIsread() {
		return isread;
	}
	public void setIsread(boolean isread) {
		this.isread = isread;
	}
 
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME) );
		
		// Ids at zero or below count as unset and produce no attribute, so an id of 0 never
		// reaches the output.
		if(responsiveid > 0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_RESPONSIVEID, responsiveid);
		}
		
		if(userid > 0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		}
		
		if(userroleid >0){
			this.GenerateSimpleXmlAttribute(sb,ATTRIBUTE_USERROLEID,userroleid);
		}
		
		if(updatetime != null){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATETIME, updatetime);
		}	
		// isread has no guard, so every element carries it, including when it is false.
		this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISREAD, isread);	
		// This guard tests userroleid, not sort: with userroleid at its default 0, sort is still
		// written, even as sort=0; only a negative userroleid drops it.
		if(userroleid > -1){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);	
		}
		if (username != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERNAME, username);			
		}
		
		if (avatar != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_AVATAR, avatar);			
		}
		
		if (sex > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SEX, sex);			
		}
		
		
		sb.append("/>");
		
		return sb.toString();
	}

}
