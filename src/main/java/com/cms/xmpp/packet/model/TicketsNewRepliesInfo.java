/*
 * Collects ticket replies into a replies element: addTicketReply appends in order, and toXML
 * writes each reply's own XML inside the element, or a bare self-closing tag when the list is
 * empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 工单回复列表
 */
public class TicketsNewRepliesInfo extends BaseModel implements Serializable{
	public static final String ELEMENT_NAME = "replies";	//元素名称
	public List<TicketnewReplyInfo> replies = new ArrayList<TicketnewReplyInfo>();

	public List<TicketnewReplyInfo> getTickets() {
		// Read-only view over the live list; replies added later through addTicketReply remain
		// visible through it.
		return Collections.unmodifiableList(replies);
	}

	public void addTicketReply(TicketnewReplyInfo ticket) {
		replies.add(ticket);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (replies.size() > 0) {
			sb.append(">");

			for (TicketnewReplyInfo entry : replies) {
				sb.append(entry.toXML());
			}

			// Complete element
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			// Complete element
			sb.append("/>");
		}
		return sb.toString();
	}
}
