/*
 * Serializes one product as a self-closing "products" element that carries only attributes. The id
 * fields use >= 0 guards, except enterpriseid, which has none. String fields are skipped when
 * null.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

public class CorpClubProductsInfo extends BaseModel {
	
	public static final String ELEMENT_NAME = "products";
	
	public static final String ELEMENT_productid = "productid";
	public static final String ELEMENT_enterpriseid = "enterpriseid";
	public static final String ELEMENT_describe = "describe";
	public static final String ELEMENT_attachmentids = "attachmentids";
	public static final String ELEMENT_title = "title";
	public static final String ELEMENT_icon = "icon";
	public static final String ELEMENT_userid = "userid";
	
	public int productid;
	public int enterpriseid;
	public String describe;
	public String attachmentids;
	public String title;
	public int typeid;
	public String icon;
	public int userid;
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// With >= 0, a productid or userid left at its default of 0 is still written; only a
		// negative value suppresses it.
		if(productid >= 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_productid, productid);
		}
		// enterpriseid has no guard, so every output carries it, even as 0.
		GenerateSimpleXmlAttribute(sb, ELEMENT_enterpriseid, enterpriseid);
		if(describe != null){
			GenerateSimpleXmlAttribute(sb, ELEMENT_describe, describe);
		}
		if(attachmentids != null){
			GenerateSimpleXmlAttribute(sb, ELEMENT_attachmentids, attachmentids);
		}
		if(title != null){
			GenerateSimpleXmlAttribute(sb, ELEMENT_title, title);
		}
		if(icon != null){
			GenerateSimpleXmlAttribute(sb, ELEMENT_icon, icon);
		}
		if(userid >= 0){
			GenerateSimpleXmlAttribute(sb, ELEMENT_userid, userid);
		}
		
		// The tag is always self-closing because this element never has children.
		sb.append("/>");
		return sb.toString();
	}

}
