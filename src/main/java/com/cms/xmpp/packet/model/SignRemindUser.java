/*
 * Represents one user to be reminded about a check-in marker and renders that user as a
 * self-closing reminduser element; SignMarkerInfo wraps a list of these inside a remindusers
 * element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

/**
 * 
 * @ClassName: SignRemindUser
 * @Description: 提醒用户
 *
 */
public class SignRemindUser extends BaseModel implements Serializable {
	
	public static final String ELEMENT_NAME = "reminduser";
	
	/**
	 * Not used by this class's own toXML; SignMarkerInfo writes it as the wrapper around the
	 * reminduser elements.
	 */
	public static final String ELEMENT_NAME_remindusers = "remindusers"; //节点名称
	
	public static final String ATTRIBUTE_userid = "userid"; //用户id
	
	public static final String ATTRIBUTE_realname = "realname"; //用户名称
	
	public static final String ATTRIBUTE_avatar = "avatar"; //用户头像
	
	public static final String ATTRIBUTE_sex    = "sex";  //用户性别
	
	public int userid; //用户id
	
	public String realname ; //用户名称
	
	public String avatar; //用户头像
	
	public int sex ; 
	
	@Override
	public String toXML() {
		 StringBuilder xml = new StringBuilder();
		    xml.append(String.format("<%s", ELEMENT_NAME));
		    // userid and sex appear only when above zero, and realname and avatar only when not
		    // null, so a sex of 0 is never written.
		    if(userid > 0)
		    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_userid, userid);
		    if(realname != null)
		    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_realname, realname);
		    if(avatar != null)
		    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_avatar, avatar);
		    if(sex > 0)
		    	GenerateSimpleXmlAttribute(xml, ATTRIBUTE_sex, sex);
		    xml.append("/>");
		    return xml.toString();
	}
}
