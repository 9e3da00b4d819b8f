/*
 * Wraps a list of SeaFriendTagUserInfo in a seatagusers element and concatenates each entry's XML
 * in insertion order. It writes a self-closing tag when no entries were added.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaFriendTagUsersInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "seatagusers";
	private List<SeaFriendTagUserInfo> friends = new ArrayList<SeaFriendTagUserInfo>();

	/**
	 * Returns the live backing list, not a copy, so changes made through it affect later toXML
	 * output.
	 */
	public List<SeaFriendTagUserInfo> getFriendUsers()
	{
		return friends;
	}
	
	public void addFriendUser(SeaFriendTagUserInfo type)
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
			for (SeaFriendTagUserInfo type : friends)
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
