/*
 * Wraps the XML of one optional RoleAndFunctionInfo in a query element of the role namespace. When
 * info is null, the element is written empty with an end tag rather than self-closing.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.RoleAndFunctionInfo;

import org.jivesoftware.smack.packet.IQ;

public class RolePacket extends IQ{
	
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:role";
	public RoleAndFunctionInfo info;

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s xmlns=\"%s\">", ELEMENT_NAME,NAME_SPACE));
		if(info != null)
		{
			sb.append(info.toXML());
		}
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}
}
