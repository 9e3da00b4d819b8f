/*
 * Wraps the main meeting entries in a <mainmeetings> element, nesting each entry's XML in list
 * order; an empty list yields a self-closing element. The list is a public field that callers fill
 * directly.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CorpClubMainMeetingsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "mainmeetings";
	
	public List<CorpClubMainMettingInfo> meetings = new ArrayList<CorpClubMainMettingInfo>();
	
	@Override
	public String toXML ()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if(meetings.size() > 0)
		{
			sb.append(">");
			for (CorpClubMainMettingInfo entry : meetings)
			{
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
			sb.append("/>");
		
		return sb.toString();
	}
}
