/*
 * Holds at most two reply items, info and otherInfo, in place of a list. It writes the query
 * element with the inherited attributes, then the XML of whichever of the two is set, info first.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RequestRepliesInfo;

import java.util.ArrayList;

/**@com.cms.xmpp.packet.RequestReplyPacket
 * 作用: 工作请求 回复
 * */

public class RequestReplyPacket extends BaseIQ<RequestRepliesInfo> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:requestreply";
	private RequestRepliesInfo info;
	private RequestRepliesInfo otherInfo;

	public RequestReplyPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\"%s>", elementName, nameSpace,
				getAttributesXML()));
		if (info != null)
			sb.append(info.toXML());
		if (otherInfo != null)
			sb.append(otherInfo.toXML());
		sb.append(String.format("</%s>", elementName));
		return sb.toString();
	}

	/**
	 * Replaces rather than appends: a second addItem call overwrites info, and otherInfo is set
	 * only through setOtherInfo.
	 */
	@Override
	public void addItem(RequestRepliesInfo item) {
		info = item;
	}

	/**
	 * Builds a fresh list on each call with zero, one or two entries, so changing the returned
	 * list leaves the packet untouched.
	 */
	@Override
	public ArrayList<RequestRepliesInfo> getItems() {
		ArrayList<RequestRepliesInfo> list = new ArrayList<RequestRepliesInfo>();
		if (info != null) {
			list.add(info);
		}
		if (otherInfo != null) {
			list.add(otherInfo);
		}
		return list;
	}

	public RequestRepliesInfo getInfo() {
		return info;
	}

	public void setInfo(RequestRepliesInfo info) {
		this.info = info;
	}

	public RequestRepliesInfo getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(RequestRepliesInfo otherInfo) {
		this.otherInfo = otherInfo;
	}

}
