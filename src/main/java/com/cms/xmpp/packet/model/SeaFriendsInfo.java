/*
 * Groups SeaFriendInfo entries under a friends element. Three string flags, issetavatar,
 * issetdescription and issetrealname, are written on the opening tag, each only when it is not
 * null. toXML then checks the list: an empty list ends the element with />, otherwise each
 * friend's XML follows in list order before </friends>.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaFriendsInfo extends BaseModel
{
	public static final String ELEMENT_IsSetAvatar = "issetavatar";
	public static final String ELEMENT_IsSetDescription = "issetdescription";
	public static final String ELEMENT_IsSetRealName = "issetrealname";
	public static final String ELEMENT_NAME = "friends";
	private List<SeaFriendInfo> friends = new ArrayList<SeaFriendInfo>();
	public String issetavatar;
	public String issetdescription;
	public String issetrealname;

	public List<SeaFriendInfo> getFriends()
	{
		return friends;
	}
	/**
	 * Swaps in the caller's list by reference, and a null list would make toXML and addFriend
	 * throw NullPointerException.
	 */
	public void setTypes(List<SeaFriendInfo> friends)
	{
		this.friends = friends;
	}
	
	public void addFriend(SeaFriendInfo type)
	{
		friends.add(type);
	}

	@Override
	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		buff.append(String.format("<%s", ELEMENT_NAME));
		// These flags are emitted before the list check, so they appear whether or not any friends
		// were added.
		if(null != issetavatar)
		{
			GenerateSimpleXmlAttribute(buff, ELEMENT_IsSetAvatar, issetavatar);
		}
		if(null != issetdescription)
		{
			GenerateSimpleXmlAttribute(buff, ELEMENT_IsSetDescription, issetdescription);
		}
		if(null != issetrealname)
		{
			GenerateSimpleXmlAttribute(buff, ELEMENT_IsSetRealName, issetrealname);
		}
		if (friends.size() > 0)
		{
			buff.append(">");
			for (SeaFriendInfo type : friends)
			{
				buff.append(type.toXML());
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
