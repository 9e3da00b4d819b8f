/*
 * Collects invitation records and wraps their XML in one seainvitations element; callers fill the
 * list with addSeainvitation before calling toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class SeaUserInvitationsInfo extends BaseModel {
	public static final String ELEMENT_NAME = "seainvitations";
	private List<SeaUserInvitationInfo> friends=new ArrayList<SeaUserInvitationInfo>();
	
	public List<SeaUserInvitationInfo> getSeainvitations() {
		return friends;
	}

	public void addSeainvitation(SeaUserInvitationInfo e) {
		friends.add(e);
	}

	@Override
	public String toXML() {
		StringBuilder sbXml = new StringBuilder();
		sbXml.append(String.format("<%s", ELEMENT_NAME));
		// An empty list gives a bare self-closing element; otherwise each child's toXML output
		// sits between the opening and closing tags in insertion order.
		if(friends.size()>0){
			sbXml.append(">");
			for(SeaUserInvitationInfo xml : friends){
				sbXml.append(xml.toXML());
			}
			sbXml.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sbXml.append("/>");
		}
		return sbXml.toString();
	}
}
