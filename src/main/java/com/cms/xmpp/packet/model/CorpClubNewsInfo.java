/*
 * Serializes one news item as a self-closing <news> element with every field as an attribute, in
 * the order the fields are declared.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class CorpClubNewsInfo extends BaseModel
{
	public static final String ELEMENT_NAME = "news";
	public static final String ELEMENT_newsid = "newsid";
	public static final String ELEMENT_enterpriseid = "enterpriseid";
	public static final String ELEMENT_title = "title";
	public static final String ELEMENT_describe = "describe";
	public static final String ELEMENT_attachmentids = "attachmentids";
	public static final String ELEMENT_icon = "icon";
	public static final String ELEMENT_typeid = "typeid";
	public static final String ELEMENT_userid = "userid";
	
	public int newsid;
	public int enterpriseid;
	public String title;
	public String describe;
	public String attachmentids;
	public String icon;
	public int typeid;
	public int userid;

	@Override
	public String toXML ()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		
		// newsid, typeid and userid use >= 0, so an unset value of 0 is still written; a negative
		// value is the only way to leave one out.
		if (newsid >= 0)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_newsid, newsid);
		// enterpriseid has no check and appears in every output, zero and negative values
		// included.
		this.GenerateSimpleXmlAttribute(sb, ELEMENT_enterpriseid, enterpriseid);
		// The string attributes are omitted only when null; an empty string is still passed to the
		// helper.
		if (title != null)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_title, title);	
		if (describe != null)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_describe, describe);
		if (attachmentids != null)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_attachmentids, attachmentids);
		if (icon != null)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_icon, icon);
		if (typeid >= 0)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_typeid, typeid);	
		if (userid >= 0)
			this.GenerateSimpleXmlAttribute(sb, ELEMENT_userid, userid);
		
		sb.append("/>");

		return sb.toString();
	}
	
}
