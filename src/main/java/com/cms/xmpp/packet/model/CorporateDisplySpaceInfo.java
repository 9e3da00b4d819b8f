/*
 * Serializes one enterprise entry as a self-closing "enterprise" element with enterpriseid,
 * enterprisename and departid attributes. It is the item type listed by CorporateDisplySpacesInfo
 * and implements Serializable.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class CorporateDisplySpaceInfo extends BaseModel implements Serializable{
	
	public static final String ELEMENT_NAME = "enterprise";
	public static final String ATTRIBUTE_enterpriseid = "enterpriseid";	
	public static final String ATTRIBUTE_enterprisename = "enterprisename";	
	public static final String ATTRIBUTE_departid = "departid";	
	
	public int enterpriseid;
	public String enterprisename;
	public int departid;
		
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Both ids are emitted only when positive, so 0 means absent. A null enterprisename is
		// dropped the same way, so an all-default object gives a bare tag.
		if(enterpriseid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_enterpriseid,enterpriseid);
		}
		if(enterprisename != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_enterprisename,enterprisename);
		}
		if(departid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_departid, departid);
		}

		sb.append("/>");
		return sb.toString();
	}

}
