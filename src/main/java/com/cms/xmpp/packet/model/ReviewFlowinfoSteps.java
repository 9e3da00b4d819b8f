/*
 * Represents one step of a flow, with the assigned user's id and display details, rendered as a
 * self-closing step XML element whose attributes appear only when set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class ReviewFlowinfoSteps  extends BaseModel implements Serializable{
	
	public static final String ELEMENT_NAME = "step";
	public static final String ATTRIBUTE_STEP = "step";
	public static final String ATTRIBUTE_USERID = "userid";
	// 用户名称
	public static final String ATTRIBUTE_USERNAME = "username";
	// 用户头像
	public static final String ATTRIBUTE_AVATAR = "avatar";
	// 用户性别
	public static final String ATTRIBUTE_SEX = "sex";
	 
	public String username;
	public String avatar;
	public int sex;
	
	
	/**
	 * step and userid have package access as well as setters; toXML omits either one when it is
	 * zero or below, so step 0 is never written.
	 */
	int step;
	int userid;
	
	
	public int getStep() {
		return step;
	}


	public void setStep(int step) {
		this.step = step;
	}


	public int getUserid() {
		return userid;
	}


	public void setUserid(int userid) {
		this.userid = userid;
	}


	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		
		if(step>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STEP, step);
		}
		 
		if(userid>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_USERID, userid);
		}
		// The display fields are assigned directly; a null name or avatar, or a sex of zero or
		// below, leaves that attribute out.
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
