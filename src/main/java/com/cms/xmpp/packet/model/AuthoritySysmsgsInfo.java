/*
 * Builds an oauth2 element whose only content is other instances of this same class. It has no
 * attributes, so an instance without children renders as a bare self-closing element, and the
 * nesting depth follows the list contents.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AuthoritySysmsgsInfo extends BaseModel {
	public final static String ELEMENT_NAME = "oauth2";
	
	public List<AuthoritySysmsgsInfo> getAuthoritySysmsgs() {
		return sysmsgInfo;
	}
	/**
	 * Setting null here makes both addSysmsgInfo and toXML fail on the null list.
	 */
	public void setSysmsgInfos(List<AuthoritySysmsgsInfo> sysmsgInfo) {
		this.sysmsgInfo = sysmsgInfo;
	}
	public void addSysmsgInfo(AuthoritySysmsgsInfo type) {
		this.sysmsgInfo.add(type);
	}
       
	private List<AuthoritySysmsgsInfo> sysmsgInfo = new ArrayList<AuthoritySysmsgsInfo>();

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if(sysmsgInfo.size() > 0){
			sb.append(">");
			// Each child renders by the same rules, so a child with an empty list contributes a
			// self-closing oauth2 element.
			for(AuthoritySysmsgsInfo entry : sysmsgInfo)
				sb.append(entry.toXML());
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
			sb.append("/>");
		return sb.toString();
	}
	
	
}
