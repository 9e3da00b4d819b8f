/*
 * Describes one exchange record and serializes its fields as attributes of a self-closing
 * "exchange" element. The three trailing fields, loadingState, loadingText and itemType, are never
 * read by toXML, so they stay on the object and never reach the XML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyExchangeInfo extends BaseModel implements Serializable {

	public static final String ELEMENT_NAME = "exchange";
	public static final String ATTRIBUTE_userid = "userid";
	public static final String ATTRIBUTE_exchangeid = "exchangeid";
	public static final String ATTRIBUTE_productid = "productid";
	public static final String ATTRIBUTE_producttitle = "producttitle";
	public static final String ATTRIBUTE_producttypeid = "producttypeid";
	public static final String ATTRIBUTE_coversurl = "coversurl";
	public static final String ATTRIBUTE_score = "score";
	public static final String ATTRIBUTE_isdraw = "isdraw";
	public static final String ATTRIBUTE_identifier = "identifier";
	public static final String ATTRIBUTE_realname = "realname";
	public static final String ATTRIBUTE_exchangetime = "exchangetime";
	public static final String ATTRIBUTE_state = "state";
	public static final String ATTRIBUTE_cycleid = "cycleid";
	public static final String ATTRIBUTE_cyclename = "cyclename";

	/**
	 * Each int attribute in this class is written only when it is above 0, so 0 doubles as
	 * "unset". A state or isdraw of 0 therefore never appears in the output.
	 */
	public int userid;
	public int exchangeid;
	public int productid;
	public String producttitle;
	public int producttypeid;
	public String coversurl;
	public int score;
	public int isdraw;
	public String identifier;
	public String realname;
	public String exchangetime;
	public int state;
	public int cycleid;
	public String cyclename;

	public int loadingState;
	/**
	 * 显示title
	 */
	public String loadingText;

	/**
	 * 显示的item type
	 */
	public int itemType;

	/**
	 * Emits attributes in the fixed order of the fields, from userid through cyclename, and always
	 * ends with "/>" because the element has no children. For example, userid 5 with score 0 and
	 * realname set produces helper calls for userid and realname only.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if(userid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_userid, userid); 
		if(exchangeid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_exchangeid, exchangeid); 
		if(productid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_productid, productid); 
		if(producttitle!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_producttitle, producttitle); 
		if(producttypeid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_producttypeid, producttypeid); 
		if(coversurl!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_coversurl, coversurl); 
		if(score>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_score, score); 
		if(isdraw>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isdraw, isdraw); 
		if(identifier!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_identifier, identifier); 
		if(realname!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_realname, realname); 
		if(exchangetime!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_exchangetime, exchangetime); 
		if(state>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_state, state); 
		if(cycleid>0)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_cycleid, cycleid); 
		if(cyclename!=null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_cyclename, cyclename); 
		 
		sb.append("/>");

		return sb.toString();
	}

}
