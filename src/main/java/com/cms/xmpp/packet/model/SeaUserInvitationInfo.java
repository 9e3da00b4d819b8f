/*
 * Serializes one invitation record as a self-closing seainvitation element, writing attributes
 * only for set values: ids above zero and non-null strings.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class SeaUserInvitationInfo extends BaseModel {
	public static final String ELEMENT_NAME = "seainvitation";
	
	public static final String ATTRIBUTE_userid="userid";
	public static final String ATTRIBUTE_invitationid="invitationid";
	public static final String ATTRIBUTE_phone="phone";
	public static final String ATTRIBUTE_createtime="createtime";
	public int userid;
	public int invitationid;
	public String phone;
	public String createtime;
	@Override
	public String toXML() {
		StringBuilder sbXml = new StringBuilder();
		sbXml.append(String.format("<%s", ELEMENT_NAME));
		// Zero counts as unset for both ids, so userid 0 with invitationid 7 yields only
		// invitationid; the order of these checks fixes the attribute order.
		if(userid>0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_userid, userid);
		}
		if(invitationid>0){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_invitationid, invitationid);
		}
		if(phone!=null){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_phone, phone);
		}
		if(createtime!=null){
			GenerateSimpleXmlAttribute(sbXml, ATTRIBUTE_createtime, createtime);
		}
		sbXml.append("/>");
		return sbXml.toString();
	}
	
}
