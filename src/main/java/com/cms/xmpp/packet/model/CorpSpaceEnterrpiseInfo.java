/*
 * Serializes one enterprise space as a self-closing "spaceenterrpise" element. Each set field is
 * appended as an attribute: integer ids only when positive, strings only when non-null. An object
 * left at its defaults therefore serializes to a bare tag with no attributes. The class implements
 * Serializable and is the item type that CorpSpaceEnterrpisesInfo lists.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class CorpSpaceEnterrpiseInfo extends BaseModel implements Serializable{
	
	public static final String ELEMENT_NAME = "spaceenterrpise";
	/**
	 * These constants are the XML attribute names that toXML passes to the helper; each is the
	 * lower-case field name.
	 */
	public static final String ATTRIBUTE_departid = "departid";	
	public static final String ATTRIBUTE_departname = "departname";	
	public static final String ATTRIBUTE_enterpriseid = "enterpriseid";	
	public static final String ATTRIBUTE_enterprisename = "enterprisename";	
	public static final String ATTRIBUTE_industryid = "industryid";	
	public static final String ATTRIBUTE_industrytext = "industrytext";	
	public static final String ATTRIBUTE_logo = "logo";	
	public static final String ATTRIBUTE_describe = "describe";	
	public static final String ATTRIBUTE_provincename = "provincename";	
	public static final String ATTRIBUTE_cityname = "cityname";	
	public static final String ATTRIBUTE_weburl = "weburl";	
	public static final String ATTRIBUTE_createtime = "createtime";
	public static final String ATTRIBUTE_rowid = "rowid";
	
	public int departid;
	public String departname;
	public int enterpriseid;
	public String enterprisename;
	public int industryid;
	public String industrytext;
	public String logo;
	public String describe;
	public String provincename;
	public String cityname;
	public String weburl;
	public String createtime;
	public int rowid ;

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// departid, enterpriseid and industryid are treated as unset at 0. For example, departid 5
		// with every other id at 0 yields only a departid attribute among the ids.
		if(departid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_departid,departid);
		}
		if(enterpriseid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_enterpriseid,enterpriseid);
		}
		// The attribute order in the output follows the order of these checks: enterprisename,
		// industrytext, logo, describe, provincename, cityname, weburl, then createtime.
		if(enterprisename != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_enterprisename,enterprisename);
		}
		if(industryid > 0){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_industryid,industryid);
		}
		if(industrytext != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_industrytext,industrytext);
		}
		if(logo != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_logo,logo);
		}
		if(describe != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_describe,describe);
		}
		if(provincename != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_provincename,provincename);
		}
		if(cityname != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_cityname,cityname);
		}
		if(weburl != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_weburl,weburl);
		}
		// createtime is held as a String and handed over as-is; no date parsing or formatting
		// happens in this class.
		if(createtime != null){
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_createtime,createtime);
		}

		sb.append("/>");
		return sb.toString();
	}

}
