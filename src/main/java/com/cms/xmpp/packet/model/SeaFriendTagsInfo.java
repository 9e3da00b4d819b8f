/*
 * Wraps a list of SeaFriendTagInfo in a seatags element and appends each tag's XML, including its
 * nested users, in list order. It writes a self-closing seatags tag when the list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaFriendTagsInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "seatags";
	private List<SeaFriendTagInfo> friends = new ArrayList<SeaFriendTagInfo>();

	/**
	 * Returns the live list of SeaFriendTagInfo entries that toXML walks, not a copy.
	 */
	public List<SeaFriendTagInfo> getFriendUsers()
	{
		return friends;
	}
	
	public void addFriendUser(SeaFriendTagInfo type)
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
			for (SeaFriendTagInfo type : friends)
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
