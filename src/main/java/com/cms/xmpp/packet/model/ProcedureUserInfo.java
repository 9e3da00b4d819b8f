/*
 * Describes one person on an OA instruction and writes them as a self-closing procedureuser
 * element. Each non-null string field is written as an attribute, in a fixed order. avatar and sex
 * are stored with getters and setters, but toXML writes neither. ProcedureInfo.toXML appends one
 * of these elements for each entry in its user list.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

/**
 * OA批示人员信息
 */
public class ProcedureUserInfo extends BaseModel {

	private String procedureid;
	private String userid;
	private String userroleid;
	private String sort;
	
	private String username;
	private String isread;
	private String looktime;
	private String avatar;// 头像
	/**
	 * Holds a primitive int, so it defaults to 0 and is never null. It is not written by toXML.
	 */
	private int sex;// 性别 
	
	public static final String ELEMENT_NAME = "procedureuser";
	public static final String PROCEDURE_ID = "procedureid";
	public static final String USER_ID = "userid";
	public static final String USER_ROLE_ID = "userroleid";
	public static final String SORT = "sort";
	public static final String USER_NAME = "username";
	public static final String IS_READ = "isread";
	public static final String LOOK_TIME = "looktime";

	public ProcedureUserInfo() {
		
	}

	public String getProcedureid() {
		return procedureid;
	}

	public void setProcedureid(String procedureid) {
		this.procedureid = procedureid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserroleid() {
		return userroleid;
	}

	public void setUserroleid(String userroleid) {
		this.userroleid = userroleid;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", ProcedureUserInfo.ELEMENT_NAME));
        // Attributes always come in this order: procedureid, userid, userroleid, sort, username,
        // isread, looktime. A field is skipped only when it is null, so an empty string is still
        // passed on.
        if(procedureid != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureUserInfo.PROCEDURE_ID, procedureid);
        }
        if(userid != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureUserInfo.USER_ID, userid);
        }
        if(userroleid != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureUserInfo.USER_ROLE_ID, userroleid);
        }
        if(sort != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureUserInfo.SORT, sort);
        }
        if(username != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureUserInfo.USER_NAME, username);
        }
        if(isread != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureUserInfo.IS_READ, isread);
        }
        if(looktime != null){
        	GenerateSimpleXmlAttribute(sb, ProcedureUserInfo.LOOK_TIME, looktime);
        }
        // The element is always self-closing and never has children. If every field is null, the
        // result is just "<procedureuser/>".
        sb.append("/>");
		return sb.toString();
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getLooktime() {
		return looktime;
	}

	public void setLooktime(String looktime) {
		this.looktime = looktime;
	}
	
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
