/*
 * Collects SeaFriendSysmsgInfo entries into one sysmsgs element. Each child's own XML is emitted
 * in list order between the open and close tags, or a self-closing tag is written when the list is
 * empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaFriendSysmsgsInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "sysmsgs";
	private List<SeaFriendSysmsgInfo> sysmsgInfo = new ArrayList<SeaFriendSysmsgInfo>();

	/**
	 * Returns the live list, not a copy, so entries added through it appear in the next toXML
	 * output.
	 */
	public List<SeaFriendSysmsgInfo> getFriendSysmsgs()
	{
		return sysmsgInfo;
	}
	/**
	 * Replaces the list by reference, and a null argument makes toXML and addSysmsgInfo throw
	 * NullPointerException.
	 */
	public void setSysmsgInfos(List<SeaFriendSysmsgInfo>  sysmsgInfo)
	{
		this.sysmsgInfo = sysmsgInfo;
	}
	
	public void addSysmsgInfo(SeaFriendSysmsgInfo type)
	{
		sysmsgInfo.add(type);
	}

	@Override
	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		buff.append(String.format("<%s", ELEMENT_NAME));
		if (sysmsgInfo.size() > 0)
		{
			buff.append(">");
			for (SeaFriendSysmsgInfo type : sysmsgInfo)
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
