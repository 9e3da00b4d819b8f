/*
 * Wraps one JSON string as the json attribute of a self-closing pushdata element. When json is
 * null, the output is just "<pushdata />", with no attributes.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class PushDataInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "pushdata";
	public static final String ATTRIBUTE_JSON = "json";
	
	private String json;
	
	public PushDataInfo() {
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", PushDataInfo.ELEMENT_NAME));
        if(json != null){
        	GenerateSimpleXmlAttribute(buf, PushDataInfo.ATTRIBUTE_JSON, json);
        }
        buf.append(" />");
		return buf.toString();
	}
}
