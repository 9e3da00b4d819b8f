/*
 * Describes one friend tag and serializes it as a seatag element. Its attributes come from the int
 * fields above zero and the string fields that are not null. Each entry of tagUserInfos is nested
 * inside as a seataguser child. Callers set the public fields directly, and toXML reads them in a
 * fixed order. It then picks a self-closing tag or an open and close pair according to whether
 * tagUserInfos is empty. friendusers is carried on the object but not written.
 */
package com.cms.xmpp.packet.model;

import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SeaFriendTagInfo extends BaseModel implements Serializable
{
	private static final long serialVersionUID = 1L;


	public String seatagsortname; 
	public int isdel;
	public String createtime;	
	public String seatagname;
	public int createuserid;
	public int seatagid;
	public int userscount;
	public String userids;
	public List<SeaFirendInfoImpl> friendusers;


    /**
     * Starts empty and non-null so toXML can call size() without a check, and reassigning it to
     * null would make toXML throw NullPointerException.
     */
    public List<SeaFriendTagUserInfo> tagUserInfos = new ArrayList<SeaFriendTagUserInfo>();

	
	
	public static final String ELEMENT_NAME = "seatag";
	public static final String ATTRIBUTE_seatagsortname="seatagsortname";
	public static final String ATTRIBUTE_isdel="isdel";

	public static final String ATTRIBUTE_createtime="createtime";
	public static final String ATTRIBUTE_seatagname="seatagname";
	public static final String ATTRIBUTE_createuserid="createuserid";
	public static final String ATTRIBUTE_seatagid="seatagid";
	public static final String ATTRIBUTE_userscount="userscount";
	public static final String ATTRIBUTE_userids="userids";
	public static final String ATTRIBUTE_SEX = "sex";
	public static final String ATTRIBUTE_USERID = "userid";
	public static final String ATTRIBUTE_USERNAME = "realname";
	public static final String ATTRIBUTE_AVATAR = "avatar";

	
	
	@Override
	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		buff.append(String.format("<%s", ELEMENT_NAME));
		if (seatagsortname != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_seatagsortname, seatagsortname);
		}
		// isdel appears only when positive, so in the XML a value of 0 looks the same as a missing
		// attribute.
		if (isdel > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_isdel, isdel);
		}
		if (createtime != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_createtime, createtime);
		}
		if (seatagname != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_seatagname, seatagname);
		}
		if (createuserid > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_createuserid, createuserid);
		}
		if (seatagid > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_seatagid, seatagid);
		}
		if (userscount > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_userscount, userscount);
		}
		if (userids != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_userids, userids);
		}

		// Example: seatagid 3 with two users yields the opening seatag tag, both seataguser
		// elements and </seatag>, while with no users the same attributes end in />.
		if (tagUserInfos.size() > 0)
		{
			buff.append(">");
			for (SeaFriendTagUserInfo userinfo : tagUserInfos)
			{
				buff.append(userinfo.toXML());
			}
			buff.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
		{
			buff.append("/>");
		}
		return buff.toString();
	}
	
	
	
}
