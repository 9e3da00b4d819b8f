/*
 * Holds one industry id and name and writes them as a self-closing industryinfo element. The id is
 * skipped when it is not above zero, and the name is skipped when it is null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class SeaIndustryinfo extends BaseModel implements Serializable
{
	private static final long serialVersionUID = 1L;


	public int industryid;
	public String industryname;
	
	
	public static final String ELEMENT_NAME = "industryinfo";
	public static final String ATTRIBUTE_industryid="industryid";
	public static final String ATTRIBUTE_industryname="industryname";
	
	
	@Override
	public String toXML()
	{
		StringBuilder buff = new StringBuilder();
		buff.append(String.format("<%s", ELEMENT_NAME));
		// With an id of 0 the element carries only the name attribute, or is just <industryinfo/>
		// if the name is also null.
		if (industryid > 0)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_industryid, industryid);
		}
		if (industryname != null)
		{
			GenerateSimpleXmlAttribute(buff, ATTRIBUTE_industryname, industryname);
		}
		buff.append("/>");
		return buff.toString();
	}
	
	
	
}
