/*
 * Wraps a list of partial meetings in a "partialmeetings" element. It appends each item's own
 * toXML output in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CorpClubPartialMeetingsInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "partialmeetings";
	
	public List<CorpClubPartialMeetingInfo> meetings = new ArrayList<CorpClubPartialMeetingInfo>();
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// An empty list gives the self-closing form with no children; otherwise ">" closes the
		// opening tag and the children follow.
		if(meetings.size() > 0){
			sb.append(">");
			for(CorpClubPartialMeetingInfo meetingInfo : meetings){
				sb.append(meetingInfo.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sb.append("/>");
		}
		return sb.toString();
	}

}
