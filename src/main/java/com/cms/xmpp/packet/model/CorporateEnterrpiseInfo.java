/*
 * Serializes an enterprise as a self-closing "enterrpise" element with name, logo and departid
 * attributes, each written only when set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class CorporateEnterrpiseInfo extends BaseModel implements Serializable{
	
	public static final String ELEMENT_NAME = "enterrpise";
	/**
	 * The enterprisename field goes out under the attribute name "name", not "enterprisename".
	 */
	public static final String ATTRIBUTE_enterprisename = "name";	
	public static final String ATTRIBUTE_logo = "logo";	
	public static final String ATTRIBUTE_DepartId = "departid";	
	
	public String logo;
	public String enterprisename;
	public int departid;
	public int viewType ;
		
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if(enterprisename != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_enterprisename,enterprisename);
		}
		if(logo != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_logo,logo);
		}
		// departid is written only when positive, so 0 is treated as no department.
		if(departid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DepartId,departid);
		}

		sb.append("/>");
		return sb.toString();
	}

}
