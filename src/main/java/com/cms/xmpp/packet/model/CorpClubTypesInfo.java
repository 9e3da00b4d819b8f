/*
 * Builds the "clubtypes" element. The enterpriseid and typeid attributes are always written, then
 * each CorpClubTypeInfo in types is appended in list order. An empty list gives a self-closing
 * element that still carries both attributes.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class CorpClubTypesInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "clubtypes";
	public static final String ELEMENT_enterpriseid = "enterpriseid";	
	public static final String ELEMENT_typeid = "typeid";	
	
	public int enterpriseid;
	public int typeid;
	
	public List<CorpClubTypeInfo> types = new ArrayList<CorpClubTypeInfo>();
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Neither attribute is guarded, so a default object emits enterpriseid 0 and typeid 0.
		GenerateSimpleXmlAttribute(sb, ELEMENT_enterpriseid,enterpriseid);
		GenerateSimpleXmlAttribute(sb, ELEMENT_typeid,typeid);
		if(types.size() > 0){
			sb.append(">");
			for(CorpClubTypeInfo typeInfo : types){
				sb.append(typeInfo.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}else{
			sb.append("/>");
		}
		return sb.toString();
	}

}
