/*
 * Wraps a list of CorporateDisplySpaceInfo in an "enterprises" element that has no attributes of
 * its own. Each item's toXML output is appended in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CorporateDisplySpacesInfo extends BaseModel implements Serializable{
	
	public static final String ELEMENT_NAME = "enterprises";

	public List<CorporateDisplySpaceInfo> spaces = new ArrayList<CorporateDisplySpaceInfo>();
	/**
	 * The getter returns the live list; if the setter is given null, toXML throws at
	 * spaces.size().
	 */
	public List<CorporateDisplySpaceInfo> getSpaces() {
		return spaces;
	}
	public void setSpaces(List<CorporateDisplySpaceInfo> spaces) {
		this.spaces = spaces;
	}
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// An empty list gives the self-closing form instead of an empty open/close pair.
		if(spaces.size() > 0){
			sb.append(">");
			for(CorporateDisplySpaceInfo space : spaces){
				sb.append(space.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sb.append("/>");
		}
		return sb.toString();
	}

}
