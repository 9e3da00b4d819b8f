/*
 * Wraps a list of SeaIndustryinfo in an industryinfos element and concatenates each entry's XML in
 * list order. It writes a self-closing tag when the list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaIndustrysInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "industryinfos";
	private List<SeaIndustryinfo> friends = new ArrayList<SeaIndustryinfo>();

	public List<SeaIndustryinfo> getIndustryinfos()
	{
		return friends;
	}
	/**
	 * Replaces the list by reference, and null would make toXML throw at size().
	 */
	public void setTypes(List<SeaIndustryinfo> friends)
	{
		this.friends = friends;
	}
	
	public void addIndustryinfo(SeaIndustryinfo circleInfo)
	{
		friends.add(circleInfo);
	}

	@Override
	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		buff.append(String.format("<%s", ELEMENT_NAME));
		if (friends.size() > 0)
		{
			buff.append(">");
			for (SeaIndustryinfo type : friends)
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
