/*
 * Renders one tag as a self-closing element, writing tagid when it is above zero and tagname when
 * it is non-null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class TagInfo extends BaseModel implements Serializable
{
	public static final String ELEMENT_NAME = "tags";
	public static final String ATTRIBUTE_TAGID = "tagid";
	public static final String ELEMENT2_NAME = "tag";
	public static final String ATTRIBUTE_TAGNAME = "tagname";
	/**
	 * Not read by toXML, so tags never carry a client attribute.
	 */
	private int client = 3;
	
	public int tagid;
	public String name;
	
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// Uses ELEMENT2_NAME, so the element is named tag, not tags.
		sb.append(String.format("<%s", ELEMENT2_NAME));
		if (tagid > 0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TAGID, tagid);
		if(name!= null)
			GenerateSimpleXmlAttribute(sb,ATTRIBUTE_TAGNAME, name);
		sb.append("/>");
		return sb.toString();
	}


}
