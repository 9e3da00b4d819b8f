/*
 * Carries one department linked to an exchange meeting in public fields, which callers assign
 * directly, and renders it as a self-closing exchangemeetingdepart element through the inherited
 * GenerateSimpleXmlAttribute helper.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class ExchangemeetingdepartInfo extends BaseModel implements Serializable{

	public static final String ELEMENT_NAME = "exchangemeetingdepart";
	/**
	 * Although the constant is named TAGID, its value is the departid attribute name, and TAGNAME
	 * holds departname.
	 */
	public static final String ATTRIBUTE_TAGID = "departid";
	public static final String ATTRIBUTE_TAGNAME = "departname";
	public static final String ATTRIBUTE_exchangemeetingid = "exchangemeetingid";
	private int client = 3;
	public int departid;
	public String departname;
	public int exchangemeetingid;
	
	
	
	
	/**
	 * Writes departid and exchangemeetingid only when above zero, and departname only when
	 * non-null, in that order. With all defaults, the result is an element with no attributes.
	 */
	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<%s", ELEMENT_NAME));
		if (departid  > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_TAGID,
					departid);
		}
		if (departname != null) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_TAGNAME,
					departname);
		}
		if (exchangemeetingid  > 0) {
			this.GenerateSimpleXmlAttribute(xml, ATTRIBUTE_exchangemeetingid,
					exchangemeetingid);
		}
		xml.append("/>");
		
		return xml.toString();
	}

}
