/*
 * Holds one system message about a friend and renders it as a self-closing sysmsg XML element.
 * Getters and setters fill the message fields, and public fields carry the friend's avatar, names
 * and sex. toXML reads all of them in one pass. It appends an attribute through the inherited
 * GenerateSimpleXmlAttribute only for ints above zero and strings that are not null. viewType, the
 * icon fields and phoneNum stay on the object and do not appear in the XML.
 */
package com.cms.xmpp.packet.model;

import com.cms.common.Util;
import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class SeaFriendSysmsgInfo extends BaseModel implements Serializable
{
	public int viewType = 2;
	/**
	 * Returns the remark name unless Util.isNullOrEmpty reports it absent, then falls back to
	 * friendrealusername, which may itself be null.
	 */
	public String getDisplayName()
	{
		return Util.isNullOrEmpty(remarkname) ? friendrealusername : remarkname;
	}

    public int iconResId;
    public String iconText;
    public int iconType;
    /**
     * phoneUserName goes out under the plain "name" attribute as the last attribute of the
     * element, while phoneNum is not written.
     */
    public String phoneNum,phoneUserName;
	private static final long serialVersionUID = 1L;
	private int id;
	private int senduserid;
	private int receiveuserid;
	private String sendtime;
	private String receivetime;
	private int messagetype;
	private String messagetext;
	private String systemmessage;
	/**
	 * avatar is written as friendavatar and friendrealusername as friendrealname, so the XML
	 * attribute names differ from these field names.
	 */
	public String avatar;
	public String friendrealusername;
	public String friendusername;
    public String remarkname;
	/**
	 * Written as friendsex and only when positive, so a sex of 0 leaves the attribute out
	 * entirely.
	 */
	public int sex;
	
	public static final String ELEMENT_NAME = "sysmsg";
	public static final String ATTRIBUTE_id = "id";
	public static final String ATTRIBUTE_senduserid = "senduserid";
	public static final String ATTRIBUTE_receiveuserid = "receiveuserid";
	public static final String ATTRIBUTE_sendtime = "sendtime";
	public static final String ATTRIBUTE_receivetime = "receivetime";
	public static final String ATTRIBUTE_messagetext = "messagetext";
	public static final String ATTRIBUTE_systemmessage = "systemmessage";
	public static final String ATTRIBUTE_messagetype = "messagetype";
	public static final String ATTRIBUTE_friendavatar = "friendavatar";
	public static final String ATTRIBUTE_friendrealname = "friendrealname";
	public static final String ATTRIBUTE_friendsex = "friendsex";
	public static final String ATTRIBUTE_friendusername = "friendusername";
    public static final String ATTRIBUTE_name = "name";
    public static final String ATTRIBUTE_remarkname = "remarkname";
	
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public int getSenduserid()
	{
		return senduserid;
	}
	public void setSenduserid(int senduserid)
	{
		this.senduserid = senduserid;
	}
	public int getReceiveuserid()
	{
		return receiveuserid;
	}
	public void setReceiveuserid(int receiveuserid)
	{
		this.receiveuserid = receiveuserid;
	}
	public String getSendtime()
	{
		return sendtime;
	}
	public void setSendtime(String sendtime)
	{
		this.sendtime = sendtime;
	}
	public String getReceivetime()
	{
		return receivetime;
	}
	public void setReceivetime(String receivetime)
	{
		this.receivetime = receivetime;
	}
	public int getMessagetype()
	{
		return messagetype;
	}
	public void setMessagetype(int messagetype)
	{
		this.messagetype = messagetype;
	}
	public String getMessagetext()
	{
		return messagetext;
	}
	public void setMessagetext(String messagetext)
	{
		this.messagetext = messagetext;
	}
	public String getSystemmessage()
	{
		return systemmessage;
	}
	public void setSystemmessage(String systemmessage)
	{
		this.systemmessage = systemmessage;
	}
	public String getAvatar()
	{
		return avatar;
	}
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
	}
	public String getFriendrealusername()
	{
		return friendrealusername;
	}
	public void setFriendrealusername(String friendrealusername)
	{
		this.friendrealusername = friendrealusername;
	}
	public int getSex()
	{
		return sex;
	}
	public void setSex(int sex)
	{
		this.sex = sex;
	}
	
	public String getFriendusername()
	{
		return friendusername;
	}
	public void setFriendusername(String friendusername)
	{
		this.friendusername = friendusername;
	}
	@Override
	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		buff.append(String.format("<%s", ELEMENT_NAME));
		// Zero or negative ids count as unset and are omitted, and the same rule applies to every
		// int field below.
		if (id > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_id, id);
		}
		if (senduserid > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_senduserid, senduserid);
		}
		if (receiveuserid > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_receiveuserid, receiveuserid);
		}
		// Only null is skipped here, so an empty string still produces an attribute with an empty
		// value.
		if (sendtime != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_sendtime, sendtime);
		}
		if (receivetime != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_receivetime, receivetime);
		}
		if (messagetext != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_messagetext, messagetext);
		}
		if (systemmessage != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_systemmessage, systemmessage);
		}
		if (messagetype > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_messagetype, messagetype);
		}
		if (avatar != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_friendavatar, avatar);
		}
		if (friendrealusername != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_friendrealname, friendrealusername);
		}
        if(remarkname!=null) {
            GenerateSimpleXmlAttribute(buff,ATTRIBUTE_remarkname,remarkname);
        }
		if (friendusername != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_friendusername, friendusername);
		}
		if (sex > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_friendsex, sex);
		}
		if(phoneUserName!=null){
			GenerateSimpleXmlAttribute(buff,ATTRIBUTE_name,phoneUserName);
		}
		// The element is always closed with />, so no children are ever nested inside a sysmsg.
		buff.append("/>");
		return buff.toString();
	}
}
