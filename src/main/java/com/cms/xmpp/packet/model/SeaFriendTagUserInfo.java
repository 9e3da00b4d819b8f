/*
 * Represents one member of a friend tag and writes it as a self-closing seataguser element. Ints
 * are emitted only when above zero and strings only when not null. The order is userid, realname,
 * avatar, sex, seatagid, isdel and then createtime.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class SeaFriendTagUserInfo extends BaseModel implements Serializable
{
	public int userid;
	public int isdel;
	public String createtime;	
	public String realname;
	public String avatar;
	public int seatagid;
	public int sex;

	
	public static final String ELEMENT_NAME = "seataguser";
	public static final String ATTRIBUTE_userid="userid";
	public static final String ATTRIBUTE_isdel="isdel";

	public static final String ATTRIBUTE_createtime="createtime";
	public static final String ATTRIBUTE_realname="realname";
	public static final String ATTRIBUTE_avatar="avatar";
	public static final String ATTRIBUTE_seatagid="seatagid";
	public static final String ATTRIBUTE_sex = "sex";

	
	
	@Override
	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		buff.append(String.format("<%s", ELEMENT_NAME));
		if (userid > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_userid, userid);
		}
		if (realname != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_realname, realname);
		}
		if (avatar != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_avatar, avatar);
		}
		if (sex > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_sex, sex);
		}
		if (seatagid > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_seatagid, seatagid);
		}
		if (isdel > 0)
		{
			// isdel is formatted inline as name="value" rather than through
			// GenerateSimpleXmlAttribute, and because only positive ints reach this line its text
			// is digits only.
			buff.append(String.format(" %s=\"%s\"", ATTRIBUTE_isdel, isdel));
		}
		if (createtime != null)
		{
			// An empty createtime string still yields an attribute, because only null is filtered
			// out.
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_createtime, createtime);
		}
		
		buff.append("/>");
		return buff.toString();
	}
	
	
	
}
