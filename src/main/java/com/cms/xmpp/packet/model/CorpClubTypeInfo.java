/*
 * Serializes one club type as a self-closing "clubtype" element with typeid and typename
 * attributes. CorpClubTypesInfo places these inside its "clubtypes" element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class CorpClubTypeInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "clubtype";
	public static final String ELEMENT_typeid = "typeid";	
	public static final String ELEMENT_typename = "typename";	
	
	public int enterpriseid;
	public int typeid;
	public String typename;
		
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// typeid >= 0 means a default 0 is still emitted.
		if(typeid >= 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_typeid,typeid);
		}
		if(typename != null){
			GenerateSimpleXmlAttribute(sb, ELEMENT_typename,typename);
		}
		
		sb.append("/>");
		return sb.toString();
	}

}
