/*
 * Wraps a list of SeaFriendUserInfo in a seausers element and appends each profile's XML in
 * insertion order. It writes a self-closing tag when the list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaFriendUsersInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "seausers";
	private List<SeaFriendUserInfo> friends = new ArrayList<SeaFriendUserInfo>();

	/**
	 * Returns the live backing list rather than a copy, so additions through it change later toXML
	 * output.
	 */
	public List<SeaFriendUserInfo> getFriendUsers()
	{
		return friends;
	}
	
	public void addFriendUser(SeaFriendUserInfo type)
	{
		friends.add(type);
	}

	@Override
	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		buff.append(String.format("<%s", ELEMENT_NAME));
		if (friends.size() > 0)
		{
			buff.append(">");
			for (SeaFriendUserInfo type : friends)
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
