/*
 * Serialises a club meeting query in the mos:iq:partialmeeting namespace, carrying the meetings
 * model as its only child when that model is set.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.CorpClubPartialMeetingsInfo;

import org.jivesoftware.smack.packet.IQ;

public class CorpClubPartialMeetingPacket extends IQ {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:partialmeeting";
	public CorpClubPartialMeetingsInfo meetingsInfo;//俱乐部聚会

	public CorpClubPartialMeetingPacket() {
	}



	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));

		// Without a meetings model the element self-closes and has no attributes besides its
		// namespace.
		if (meetingsInfo != null) {
			buf.append(">");
			buf.append(meetingsInfo.toXML());
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}

}
